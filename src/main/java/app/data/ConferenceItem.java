package app.data;

/**
 * One conference row: title, subtitle and status. Title and subtitle start as "", as the
 * adapter calls length() on them.
 */
public class ConferenceItem {
    String title = "";
    String subtitle = "";
    String status = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        status = value;
    }
}
