/*
 * Plain mutable holder for the strings that describe one period's attendance on a date. Every
 * field starts as an empty string, so a getter returns "" rather than null unless its setter was
 * passed null.
 */
package app.data;

public class AttendanceRecord {
	/**
	 * The fields are package-private, so other classes in app.data can read or fill them directly
	 * without going through the accessors.
	 */
	String date = "";
	String periodCode = "";
	String comment = "";
	String periodTitle = "";
	String detail = "";
	String periodGu = "";
	String allDayCodeType = "";
	String allDayCodeDesc = "";
	String schoolCode= "";
	/** The detail screen groups a day's records by course. */
	public String getCourseKey() {
		return periodTitle;
	}
		public String getDate() {
		return date;
	}
	public String getAllDayCodeDesc() {
		return allDayCodeDesc;
	}
	public String getAllDayCodeType() {
		return allDayCodeType;
	}
	public String getPeriodTitle() {
		return  periodTitle;
	}
	public String getPeriodGu() {
		return periodGu;
	}
	public String getDetail() {
		return detail;
	}
	public String getPeriodCode() {
		return periodCode;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setAllDayCodeDesc(String allDayCodeDesc) {
		this.allDayCodeDesc = allDayCodeDesc;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setAllDayCodeType(String allDayCodeType) {
		this.allDayCodeType = allDayCodeType;
	}
	public void setPeriodTitle(String periodTitle) {
		this.periodTitle = periodTitle;
	}
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
	public void setPeriodGu(String periodGu) {
		this.periodGu = periodGu;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setPeriodCode(String periodCode) {
		this.periodCode = periodCode;
	}
	
}
