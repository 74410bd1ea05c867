/*
 * Holds the parsed student info as plain fields read through getters. The fields are
 * package-private with no setters, so a handler in app.data fills them directly. Every string
 * starts as "", so an attribute the reply lacks reads as empty rather than null.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The student info reply, read by StudentDetailsHandler: the student's own fields, the home room
 * teacher and counselor (names and the ids mail is addressed by), the emergency contacts, and the
 * additional info groups (SectionGroup of NameValueRecord items).
 */
public class EmergencyContactData {

    String name = "";
    String permId = "";
    String gender = "";
    String grade = "";
    String address = "";
    String lastNameGoesBy = "";
    String nickName = "";
    String birthDate = "";
    String email = "";
    String phone = "";
    String homeLanguage = "";
    String currentSchool = "";
    String homeRoom = "";
    String teacherName = "";
    String teacherEmail = "";
    String teacherId = "";
    String counselorName = "";
    String counselorId = "";
    String physicianName = "";
    String hospitalName = "";
    String hospitalPhone = "";
    String dentistName = "";
    String dentistOffice = "";
    String dentistPhone = "";
    String lockerInfo = "";
    /**
     * Starts empty rather than null, so callers can loop over it when the reply has no contacts;
     * it holds EmergencyContact items.
     */
    List contacts = new ArrayList();
    /**
     * Holds SectionGroup items, each with NameValueRecord entries, in the order the handler adds
     * them.
     */
    List additionalInfo = new ArrayList();

    public String getName() {
        return name;
    }

    public String getPermId() {
        return permId;
    }

    public String getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getAddress() {
        return address;
    }

    public String getLastNameGoesBy() {
        return lastNameGoesBy;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getHomeLanguage() {
        return homeLanguage;
    }

    public String getCurrentSchool() {
        return currentSchool;
    }

    public String getHomeRoom() {
        return homeRoom;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherEmail() {
        return teacherEmail;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getCounselorName() {
        return counselorName;
    }

    public String getCounselorId() {
        return counselorId;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public String getDentistName() {
        return dentistName;
    }

    public String getDentistOffice() {
        return dentistOffice;
    }

    public String getDentistPhone() {
        return dentistPhone;
    }

    public String getLockerInfo() {
        return lockerInfo;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this record.
     */
    public List getContacts() {
        return contacts;
    }

    /**
     * Also returns the live list, so changes to it show in this record.
     */
    public List getAdditionalInfo() {
        return additionalInfo;
    }
}
