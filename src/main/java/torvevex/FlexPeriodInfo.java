/*
 * Holds one flex period read from a FlexPeriodInfo element. TorveVexHandler sets each field from
 * the attribute of matching name, and every value stays a string as it appeared in the document.
 */
package torvevex;

public class FlexPeriodInfo {
    private String date;
    private String formattedDate;
    /**
     * Kept as attribute text, not converted to a boolean as SectionInfo's locked flag is.
     */
    private String locked;
    private String period;
    private String periodDateKey;

    public String getDate() {
        return date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getPeriod() {
        return period;
    }

    public String getPeriodDateKey() {
        return periodDateKey;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPeriodDateKey(String periodDateKey) {
        this.periodDateKey = periodDateKey;
    }
}
