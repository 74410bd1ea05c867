package app.data;

/**
 * One lookup entry (LookupDesc / LookupValue), as used for the notification day and phone type
 * pickers.
 */
public class NotifyItem {
    String description = "";
    String value = "";

    public NotifyItem() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLookupDesc(String value) {
        setDescription(value);
    }

    public void setLookupValue(String value) {
        setValue(value);
    }
}
