package app.data;

/**
 * One health condition of the StudentHealthInfo reply: its start and end dates, condition code
 * and comment.
 */
public class HealthCondition {
    String startDate = "";
    String endDate = "";
    String conditionCode = "";
    String comment = "";

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public String getComment() {
        return comment;
    }
}
