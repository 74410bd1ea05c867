package mail;

/**
 * A school of the district that mail recipients can be picked from.
 */
public class Organization {
    public String name = "";
    public String guid = "";
    public boolean teachersEnabled;
    public boolean studentsEnabled;
}
