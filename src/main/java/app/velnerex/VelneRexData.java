/*
 * Holds what one parse produced: room types, pass records, an optional class-record update, the
 * future-pass day limit and any error text.
 */
package app.velnerex;

import java.util.List;

/**
 * Result of one VelneRexXmlParser run. roomTypes holds VelneRexRoomType and records holds
 * VelneRexRecord; both stay null unless the parser saw their closing wrapper tags.
 */
public class VelneRexData {
	/**
	 * Stays empty unless an Exception element or an RT_ERROR ERROR_MESSAGE attribute sets it; the
	 * later of the two wins.
	 */
	private String errorMessage = "";
	/**
	 * Stays 0 when no VelneRexRoomSetup element carries the attribute.
	 */
	private int maxDaysForFuturePass;
	private String studentGu = "";
	/**
	 * Raw lists, so readers cast each element, as the adapter does.
	 */
	private List roomTypes;
	private List records;
	private ClassRecordUpdate classRecordUpdate;
	public String getErrorMessage() {
		return errorMessage;
	}

	public int getMaxDaysForFuturePass() {
		return maxDaysForFuturePass;
	}

	public List getRecords() {
		return records;
	}

	public List getRoomTypes() {
		return roomTypes;
	}

	public ClassRecordUpdate getClassRecordUpdate() {
		return classRecordUpdate;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMaxDaysForFuturePass(int maxDaysForFuturePass) {
		this.maxDaysForFuturePass = maxDaysForFuturePass;
	}

	public void setRoomTypes(List roomTypes) {
		this.roomTypes = roomTypes;
	}

	public void setStudentGu(String studentGu) {
		this.studentGu = studentGu;
	}

	public void setRecords(List records) {
		this.records = records;
	}

	public void setClassRecordUpdate(ClassRecordUpdate classRecordUpdate) {
		this.classRecordUpdate = classRecordUpdate;
	}
}
