/*
 * One SAX handler serves several reply types. Whichever of the five element names appears fills
 * its own result, and the other results stay empty. Counselor data goes into a single Counselor
 * object. Groups, staff, students and contacts are appended to lists in document order. Nothing is
 * ever cleared, so a second parse with the same instance appends to the earlier results.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import mail.ContactGroup;
import mail.Counselor;
import mail.CounselorList;
import mail.Staff;
import mail.Student;
import mail.StudentGroup;

/**
 * Reads the recipient list replies of the mail search screen: the counselor
 * (StudentCounselorDatas/StudentCounselorData), the student groups
 * (StudentGroupInfoDatas/StudentGroupInfoData), a school's staff
 * (OrganizationStaffList/OrganizationStaff), a page of its students
 * (OrganizationStudentList/OrganizationStudent) and the contact lists
 * (ContactGroupList/ContactGroup).
 */
public class ResourcesHandler extends DefaultHandler {
    /**
     * A single object filled in place. If several StudentCounselorData elements occur, each one
     * overwrites the fields, so the last one wins.
     */
    private Counselor counselor = new Counselor();
    /**
     * Groups go into this CounselorList's groups list, not into a plain list like the other kinds.
     */
    private CounselorList groupList = new CounselorList();
    private List<Staff> staffList = new ArrayList<Staff>();
    private List<Student> studentList = new ArrayList<Student>();
    private List<ContactGroup> contactList = new ArrayList<ContactGroup>();

    public Counselor getCounselor() {
        return counselor;
    }

    public CounselorList getGroupList() {
        return groupList;
    }

    public List<Staff> getStaffList() {
        return staffList;
    }

    public List<Student> getStudentList() {
        return studentList;
    }

    public List<ContactGroup> getContactList() {
        return contactList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Element names are compared without regard to letter case or to their parent element.
        if (localName.equalsIgnoreCase("StudentCounselorData")) {
            counselor.counselorId = value(attributes, "CounselorID");
            counselor.counselorGuid = value(attributes, "CounselorGU");
            counselor.organizationGu = value(attributes, "OrganizationGU");
        } else if (localName.equalsIgnoreCase("StudentGroupInfoData")) {
            // Each element creates a new object, so an entry repeated in the reply appears twice
            // in its list.
            StudentGroup group = new StudentGroup();
            group.groupId = value(attributes, "GroupID");
            group.groupGuid = value(attributes, "GroupGU");
            group.groupName = value(attributes, "GroupName");
            group.groupDescription = value(attributes, "GroupDescription");
            group.organizationGu = value(attributes, "OrganizationGU");
            groupList.groups.add(group);
        } else if (localName.equalsIgnoreCase("OrganizationStaff")) {
            Staff staff = new Staff();
            staff.staffId = value(attributes, "StaffID");
            staff.staffGuid = value(attributes, "StaffGU");
            staff.staffName = value(attributes, "StaffName");
            staff.organizationGu = value(attributes, "OrganizationGU");
            staffList.add(staff);
        } else if (localName.equalsIgnoreCase("OrganizationStudent")) {
            Student student = new Student();
            student.studentId = value(attributes, "StudentID");
            student.studentGuid = value(attributes, "StudentGU");
            student.studentName = value(attributes, "StudentName");
            student.organizationGu = value(attributes, "OrganizationGU");
            studentList.add(student);
        } else if (localName.equalsIgnoreCase("ContactGroup")) {
            ContactGroup contact = new ContactGroup();
            contact.contactId = value(attributes, "ContactGroupID");
            contact.contactGuid = value(attributes, "ContactGroupGU");
            contact.contactName = value(attributes, "ContactGroupName");
            contact.organizationGu = value(attributes, "OrganizationGU");
            contactList.add(contact);
        }
    }

    /**
     * Absent attributes become "", so every field set above is non-null even when the reply leaves
     * it out.
     */
    private static String value(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return value == null ? "" : value;
    }
}
