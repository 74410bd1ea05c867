package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A school's information as the StudentSchoolInfo reply gives it: name, principal, address, phone,
 * web site, and its staff list (StaffMember entries).
 */
public class ClassResult {
    String schoolName = "";
    String principal = "";
    String principalEmail = "";
    String address = "";
    String phone = "";
    String url = "";
    List staffList = new ArrayList();

    public String getSchoolName() {
        return schoolName;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getPrincipalEmail() {
        return principalEmail;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public List getStaffList() {
        return staffList;
    }
}
