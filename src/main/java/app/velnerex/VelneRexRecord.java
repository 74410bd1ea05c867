/*
 * Plain data holder for one pass. The parser fills it one attribute at a time, and the adapter
 * reads it and joins it to a room type through roomGu.
 */
package app.velnerex;

import java.util.Date;

/**
 * One hall pass, filled from StudentVelneRexRecord attributes. Strings default to empty and dates
 * to null when an attribute is missing; several fields have setters only.
 */
public class VelneRexRecord {
	/**
	 * The adapter displays the matching room type's name, not this one.
	 */
	private String roomName = "";
	private String stationName = "";
	/**
	 * Join key to VelneRexRoomType.roomGu, compared ignoring case; with no match the adapter
	 * leaves the row unfilled.
	 */
	private String roomGu = "";
	private String staffGu = "";
	private String sectionGu = "";
	/**
	 * Null when the Status attribute is missing or carries a letter outside A, D, Q, W, P, C and
	 * R.
	 */
	private VelneRexStatus status;
	/**
	 * Shown in the adapter row through a US-locale date formatter.
	 */
	private Date issueDate;
	private Date projectedEndDate;
	private Date checkOutDatetime;
	private Date checkInDatetime;
	private Date actualEndDate;
	private String whoRequested = "";
	private String notes = "";
	/**
	 * Sent to the listener under the VelneRexGUToDelete key when the row's delete button is
	 * tapped.
	 */
	private String epcStuVelnerexGu = "";
	private String checkInReason = "";
	private Date changeDateTimeStamp;
	private String changeIdStamp = "";
	private Date addDateTimeStamp;
	private String addIdStamp = "";
	private String studentSsy = "";
	private Date approvalDate;
	private String approvedByStaffGu = "";
	/**
	 * ARGB colour; without a VelneRexColor attribute it stays 0, which draws fully transparent.
	 */
	private int velneRexColor;

	public Date getApprovalDate() {
		return approvalDate;
	}

	public String getEpcStuVelnerexGu() {
		return epcStuVelnerexGu;
	}

	public int getVelneRexColor() {
		return velneRexColor;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public Date getProjectedEndDate() {
		return projectedEndDate;
	}

	public String getRoomGu() {
		return roomGu;
	}

	public String getRoomName() {
		return roomName;
	}

	public VelneRexStatus getStatus() {
		return status;
	}

	public void setActualEndDate(Date actualEndDate) {
		this.actualEndDate = actualEndDate;
	}

	public void setAddDateTimeStamp(Date addDateTimeStamp) {
		this.addDateTimeStamp = addDateTimeStamp;
	}

	public void setAddIdStamp(String addIdStamp) {
		this.addIdStamp = addIdStamp;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	public void setApprovedByStaffGu(String approvedByStaffGu) {
		this.approvedByStaffGu = approvedByStaffGu;
	}

	public void setChangeDateTimeStamp(Date changeDateTimeStamp) {
		this.changeDateTimeStamp = changeDateTimeStamp;
	}

	public void setChangeIdStamp(String changeIdStamp) {
		this.changeIdStamp = changeIdStamp;
	}

	public void setCheckInDatetime(Date checkInDatetime) {
		this.checkInDatetime = checkInDatetime;
	}

	public void setCheckInReason(String checkInReason) {
		this.checkInReason = checkInReason;
	}

	public void setCheckOutDatetime(Date checkOutDatetime) {
		this.checkOutDatetime = checkOutDatetime;
	}

	public void setEpcStuVelnerexGu(String epcStuVelnerexGu) {
		this.epcStuVelnerexGu = epcStuVelnerexGu;
	}

	/**
	 * Receives the parser's parseColor result; the room type carries its own separate colour.
	 */
	public void setVelneRexColor(int velneRexColor) {
		this.velneRexColor = velneRexColor;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setProjectedEndDate(Date projectedEndDate) {
		this.projectedEndDate = projectedEndDate;
	}

	public void setRoomGu(String roomGu) {
		this.roomGu = roomGu;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSectionGu(String sectionGu) {
		this.sectionGu = sectionGu;
	}

	public void setStaffGu(String staffGu) {
		this.staffGu = staffGu;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setStatus(VelneRexStatus status) {
		this.status = status;
	}

	public void setStudentSsy(String studentSsy) {
		this.studentSsy = studentSsy;
	}

	public void setWhoRequested(String whoRequested) {
		this.whoRequested = whoRequested;
	}
}
