/*
 * Holds the Period_Date_Key attribute of one FlexRequiredList element, set by TorveVexHandler.
 */
package torvevex;

public class FlexRequiredItem {
    private String periodDateKey;

    public String getPeriodDateKey() {
        return periodDateKey;
    }

    public void setPeriodDateKey(String periodDateKey) {
        this.periodDateKey = periodDateKey;
    }
}
