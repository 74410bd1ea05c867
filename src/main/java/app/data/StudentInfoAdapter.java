/*
 * Builds a fixed list of label/value string pairs once, in the constructor, from the reply object
 * and the activity's label strings, and serves them to a list view through the BaseAdapter
 * methods. Two row indexes are recorded while the list is built so that getView can tell which
 * rows get the e-mail link. That link calls back into the activity with the row's value, the reply
 * object and whether it is the teacher row. Row order is the order of the add calls, so moving a
 * call moves the row on screen.
 */
package app.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.StudentInfoActivity;

import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * One label/value row per field of the student info reply, labelled with the activity's language
 * labels, followed by one row per emergency contact. The home room teacher and counselor rows carry
 * a "Send Email" link that drafts a mail to them through the activity.
 */
public class StudentInfoAdapter extends BaseAdapter {

    StudentInfoActivity activity;
    int layoutId;
    EmergencyContactData info;
    /**
     * Each element is {label, value}: index 0 feeds the label view and index 1 the value view.
     */
    List<String[]> rows = new ArrayList<>();
    /**
     * -1 matches no position until the constructor sets the real index.
     */
    int teacherRow = -1;
    int counselorRow = -1;

    public StudentInfoAdapter(StudentInfoActivity activity, int layoutId, EmergencyContactData info) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.info = info;
        add(activity.name, info.getName());
        add(activity.permId, info.getPermId());
        add(activity.gender, info.getGender());
        add(activity.gradeLabel, info.getGrade());
        add(activity.homeAddress, info.getAddress());
        add(activity.lastNameGoesBy, info.getLastNameGoesBy());
        add(activity.nickName, info.getNickName());
        add(activity.birthDate, info.getBirthDate());
        add(activity.email, info.getEmail());
        add(activity.phone, info.getPhone());
        add(activity.homeLanguage, info.getHomeLanguage());
        add(activity.currentSchool, info.getCurrentSchool());
        // Read before the add, so it is the index the teacher name row gets: the twelve rows above
        // make it 12, and counselorRow below becomes 15.
        teacherRow = rows.size();
        add(activity.homeRoomTeacher, info.getTeacherName());
        add(activity.homeRoomTeacherEmail, info.getTeacherEmail());
        add(activity.homeRoom, info.getHomeRoom());
        counselorRow = rows.size();
        add(activity.counselorName, info.getCounselorName());
        add(activity.physicianName, info.getPhysicianName());
        add(activity.hospitalName, info.getHospitalName());
        add(activity.hospitalPhone, info.getHospitalPhone());
        add(activity.dentistName, info.getDentistName());
        add(activity.dentistOffice, info.getDentistOffice());
        add(activity.dentistPhone, info.getDentistPhone());
        add(activity.lockerInfoLabel, info.getLockerInfo());
        // Contacts come last, one row each, shown as the name followed by the relationship in
        // parentheses; every element must be an EmergencyContact or the cast throws.
        for (Object o : info.getContacts()) {
            EmergencyContact contact = (EmergencyContact) o;
            add(activity.contactLabel, contact.getName() + " (" + contact.getRelationship() + ")");
        }
    }

    private void add(String label, String value) {
        rows.add(new String[] {label, value});
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        String[] row = rows.get(position);
        ((TextView) v.findViewById(ResourceIds.labelText)).setText(row[0]);
        ((TextView) v.findViewById(ResourceIds.valueText)).setText(row[1]);

        TextView sendEmailView = (TextView) v.findViewById(ResourceIds.sendEmailView);
        final boolean toTeacher = position == teacherRow;
        // Matched by position, not label, and a row with an empty value gets no link even at the
        // teacher or counselor index.
        if ((toTeacher || position == counselorRow) && row[1].length() > 0) {
            final String to = row[1];
            sendEmailView.setText(activity.sendEmailLabel);
            sendEmailView.setVisibility(View.VISIBLE);
            sendEmailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.composeEmail(to, info, toTeacher);
                }
            });
        } else {
            // Recycled views may still show the link and hold a listener from a teacher or
            // counselor row, so both are cleared here; otherwise other rows could show a working
            // link.
            sendEmailView.setVisibility(View.GONE);
            sendEmailView.setOnClickListener(null);
        }
        return v;
    }
}
