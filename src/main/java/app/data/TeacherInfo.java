package app.data;

/**
 * A teacher of a class in the class schedule (the main teacher or an additional staff member).
 */
public class TeacherInfo {
    String name = "";
    String email = "";

    public String getName() {
        return name;
    }

    public String getAddress() {
        return email;
    }
}
