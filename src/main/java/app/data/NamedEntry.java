package app.data;

/**
 * A named choice from a schedule reply: a term (name and term index) or an organization (name and
 * guid).
 */
public class NamedEntry {
    private String name = "";
    private String id = "";
    private String guid = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
