package app.data;

/**
 * One district-wide event of the login reply
 * ({@code <DistrictEvents><DistrictEvent ID Title EventDate Description/></DistrictEvents>}).
 * The home screen shows the events whose id it has not stored as seen yet.
 */
public class DistrictEvent {

    String id = "";
    String title = "";
    String date = "";
    String description = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
