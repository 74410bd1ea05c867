package app.data;

import java.util.List;

/**
 * Holds one assignment as parsed by AssignmentEventHandler. Every field keeps the raw attribute
 * text, so dates and points are not checked or converted here.
 */
public class AssignmentEvent {
	
	private String className;

	private String classCourseType;
	private String emailSubjectLine;
	private String staff;
	private String staffEmail;
	private String measure;
	private String measureType;
	private String dateAssigned;
	private String dateDue;
	private String scoreDisplay;
	private String scoreType;
	private String points;
	private String notes;
	private String measureDescription;
	/**
	 * period defaults to "0", so it is never null when the source has no Period attribute. The
	 * other string fields stay null until set.
	 */
	private String period= "0";
	
	/**
	 * Package-private and raw. AssignmentEventHandler gives it a new ArrayList when it creates the
	 * event and appends StandardView objects to it directly. It is null for an event built any
	 * other way until assigned.
	 */
	List standardViews;


	/**
	 * @param staffEmail the staffEmail to set
	 */
	public void setStaffEmail(String staffEmail) {
		this.staffEmail = staffEmail;
	}




	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * The assignment date
	 */
	public String getDateAssigned() {
		return dateAssigned;
	}

	/**
	 * Due date
	 */
	public String getDateDue() {
		return dateDue;
	}



	/**
	 * @return the standardViews
	 */
	public List getStandardViews() {
		return standardViews;
	}





	/**
	 * @return the measure
	 */
	public String getMeasure() {
		return measure;
	}





	/**
	 * @return the measureDescription
	 */
	public String getMeasureDescription() {
		return measureDescription;
	}





	/**
	 * @return the measureType
	 */
	public String getMeasureType() {
		return measureType;
	}





	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}





	/**
	 * @return the points
	 */
	public String getPoints() {
		return points;
	}





	/**
	 * @return the scoreDisplay
	 */
	public String getScoreDisplay() {
		return scoreDisplay;
	}





	/**
	 * @return the scoreType
	 */
	public String getScoreType() {
		return scoreType;
	}





	/**
	 * @return the staff
	 */
	public String getStaff() {
		return staff;
	}

	/**
	 * @param classCourseType the classCourseType to set
	 */
	public void setClassCourseType(String classCourseType) {
		this.classCourseType = classCourseType;
	}


	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}


	/**
	 * @param dateAssigned the dateAssigned to set
	 */
	public void setDateAssigned(String dateAssigned) {
		this.dateAssigned = dateAssigned;
	}


	/**
	 * @param dateDue the dateDue to set
	 */
	public void setDateDue(String dateDue) {
		this.dateDue = dateDue;
	}


	
	/**
	 * @param emailSubjectLine the emailSubjectLine to set
	 */
	public void setEmailSubjectLine(String emailSubjectLine) {
		this.emailSubjectLine = emailSubjectLine;
	}


	/**
	 * @param measure the measure to set
	 */
	public void setMeasure(String measure) {
		this.measure = measure;
	}



	/**
	 * @param measureDescription the measureDescription to set
	 */
	public void setMeasureDescription(String measureDescription) {
		this.measureDescription = measureDescription;
	}



	/**
	 * @param measureType the measureType to set
	 */
	public void setMeasureType(String measureType) {
		this.measureType = measureType;
	}



	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	
	/**
	 * @param period the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	
	/**
	 * @param points the points to set
	 */
	public void setPoints(String points) {
		this.points = points;
	}

	

	/**
	 * @param scoreDisplay the scoreDisplay to set
	 */
	public void setScoreDisplay(String scoreDisplay) {
		this.scoreDisplay = scoreDisplay;
	}



	/**
	 * @param scoreType the scoreType to set
	 */
	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}



	/**
	 * @param staff the staff to set
	 */
	public void setStaff(String staff) {
		this.staff = staff;
	}




	/*
	 * The names the event details screen reads: the class is the title, the assignment (measure)
	 * the measure name, the teacher row the staff email, and the other rows show the assignment's
	 * dates, period, score, points and type.
	 */
	public String getTitle() {
		return className;
	}

	public String getMeasureName() {
		return measure;
	}

	public String getDescription() {
		return measureDescription;
	}

	public String getTeacher() {
		return staffEmail;
	}

	public String getLocation() {
		return dateAssigned;
	}

	public String getRoom() {
		return dateDue;
	}

	public String getSection() {
		return period;
	}

	public String getStatus() {
		return scoreDisplay;
	}

	public String getMaxPoints() {
		return points;
	}

	public String getType() {
		return measureType;
	}

	public List getStandards() {
		return standardViews;
	}

}
