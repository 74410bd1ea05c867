package app.data;

/**
 * Mutable holder for one period's room, teacher and email. Every field starts as an empty string,
 * not null.
 */
public class DetailRecord  {
	
	String roomName;
	String periodName;
	String teacherName;
	String emailAddress;

	public DetailRecord() {
		super();
		roomName = "";
		periodName = "";
		teacherName = "";
		emailAddress = "";
	}
							
	/**
	 * As a reporting period: the period name, its start date (kept as teacherName) and its end
	 * date (kept as emailAddress).
	 */
	public String getName() {
		return periodName;
	}

	public String getStartDate() {
		return teacherName;
	}

	public String getEndDate() {
		return emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
	
	public String getPeriodName() {
		return periodName;
	}
	
	public String getTeacherName() {
		return teacherName;
	}
	
	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	public void setPeriodName(String value) {
		this.periodName = value;
	}

	public void setRoomName(String value) {
		this.roomName = value;
	}

	public void setTeacherName(String value) {
		this.teacherName = value;
	}

}
