/*
 * Holds one emergency contact's name, relationship and four phone numbers. The fields are
 * package-private with no setters, so only code in app.data fills them, and each starts as "" so a
 * missing attribute reads as empty, never null.
 */
package app.data;

/**
 * One emergency contact of the student info reply (an EmergencyContact element's attributes).
 */
public class EmergencyContact {

    String name = "";
    String relationship = "";
    String homePhone = "";
    String workPhone = "";
    String otherPhone = "";
    String mobilePhone = "";

    public String getName() {
        return name;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
