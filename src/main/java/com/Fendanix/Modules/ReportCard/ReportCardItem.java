package com.Fendanix.Modules.ReportCard;

/**
 * One reporting period of the report card list: its name, end date, a message, and the guid of
 * its report card document ("" when no document is available).
 */
public class ReportCardItem {
    public String periodName = "";
    public String endDate = "";
    public String description = "";
    public String documentGu = "";
}
