package app.data;

/**
 * One row of a mark's grade calculation summary: an assignment type with its weight, the points
 * earned and possible, the weighted percentage and the mark it gives.
 */
public class GradeCalculation {
    String type = "";
    String weight = "";
    String points = "";
    String pointsPossible = "";
    String weightedPct = "";
    String mark = "";

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }

    public String getPoints() {
        return points;
    }

    public String getPointsPossible() {
        return pointsPossible;
    }

    public String getWeightedPct() {
        return weightedPct;
    }

    public String getMark() {
        return mark;
    }
}
