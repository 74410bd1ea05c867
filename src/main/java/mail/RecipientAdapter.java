/*
 * One adapter serves six recipient categories. The first non-null constructor argument in the
 * order teacher, counselor, groups, staff, students, contacts decides the count, the items and the
 * row text; the same order is checked in every method. A tap passes the item to
 * activity.addRecipient with exactly one typed argument non-null, plus the adapter's
 * organizationGu. In student mode, binding the last row asks the activity for the next page once
 * per list size.
 */
package mail;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.SynergyMailSearchActivity;

import schedule.TeacherInfo;
import schedule.TeacherSection;

/**
 * Rows of the recipient search results for the chosen category: the sections of one teacher, the
 * counselor, the groups, a school's staff, a school's students (paged: showing the last row asks
 * for the next page) or the contact lists. Tapping a row adds it to the mail's recipients.
 */
public class RecipientAdapter extends BaseAdapter {
    private final SynergyMailSearchActivity activity;
    private final TeacherInfo teacher;
    private final Counselor counselor;
    private final CounselorList groups;
    private final List<Staff> staff;
    private final List<Student> students;
    private final List<ContactGroup> contacts;
    private final String organizationGu;
    /** Student count at which the next page was last asked for, so each page is asked for once. */
    private int pageRequestedAt = -1;

    /**
     * Pass null for unused categories; if several are non-null, the earliest in the order wins.
     */
    public RecipientAdapter(SynergyMailSearchActivity activity, TeacherInfo teacher, Counselor counselor, CounselorList groups,
                            List<Staff> staff, List<Student> students, List<ContactGroup> contacts, String organizationGu) {
        this.activity = activity;
        this.teacher = teacher;
        this.counselor = counselor;
        this.groups = groups;
        this.staff = staff;
        this.students = students;
        this.contacts = contacts;
        this.organizationGu = organizationGu;
    }

    @Override
    public int getCount() {
        // Each branch mirrors getItem. The counselor always gives one row, even when its
        // counselorId is empty.
        if (teacher != null) {
            return teacher.sections.size();
        } else if (counselor != null) {
            return 1;
        } else if (groups != null) {
            return groups.groups.size();
        } else if (staff != null) {
            return staff.size();
        } else if (students != null) {
            return students.size();
        } else if (contacts != null) {
            return contacts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // contacts is the fallback. When contacts is also null, getCount returns 0, so the list
        // never asks for an item.
        if (teacher != null) {
            return teacher.sections.get(position);
        } else if (counselor != null) {
            return counselor;
        } else if (groups != null) {
            return groups.groups.get(position);
        } else if (staff != null) {
            return staff.get(position);
        } else if (students != null) {
            return students.get(position);
        }
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain TextViews; a recycled view is reused only if it is one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        row.setPadding(24, 24, 24, 24);
        // Final so the click listener captures this bind's item; recycled rows get a new listener
        // each time.
        final Object item = getItem(position);
        if (item instanceof TeacherSection) {
            TeacherSection section = (TeacherSection) item;
            row.setText(section.courseTitle + " - " + section.period + " Rm:" + section.room);
        } else if (item instanceof Counselor) {
            row.setText("Counselor");
        } else if (item instanceof StudentGroup) {
            row.setText(((StudentGroup) item).groupName + " " + ((StudentGroup) item).groupDescription);
        } else if (item instanceof Staff) {
            row.setText(((Staff) item).staffName);
        } else if (item instanceof Student) {
            row.setText(((Student) item).studentName);
        } else {
            // Anything not matched above is treated as a ContactGroup, which holds while only the
            // contacts list remains.
            row.setText(((ContactGroup) item).contactName);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The six classes are distinct, so exactly one instanceof matches and the other
                // five arguments are null.
                activity.addRecipient(item instanceof TeacherSection ? (TeacherSection) item : null,
                        item instanceof Counselor ? (Counselor) item : null,
                        item instanceof StudentGroup ? (StudentGroup) item : null,
                        item instanceof Staff ? (Staff) item : null,
                        item instanceof Student ? (Student) item : null,
                        item instanceof ContactGroup ? (ContactGroup) item : null,
                        organizationGu);
            }
        });
        // Example: with 50 students, binding row 49 sets pageRequestedAt to 50 and asks once, and
        // rebinding row 49 asks nothing. After the list grows to 100, row 99 asks again. A page
        // that adds nothing leaves the size unchanged, so no repeat request is made.
        if (students != null && teacher == null && counselor == null && groups == null && staff == null
                && position == students.size() - 1 && pageRequestedAt != students.size()) {
            pageRequestedAt = students.size();
            activity.loadNextPage();
        }
        return row;
    }
}
