/*
 * Room-type settings read from one VelneRexRoomType element. The adapter matches records to it by
 * roomGu, and the request fragment reads its name, colour, limit and approval flag.
 */
package app.velnerex;

public class VelneRexRoomType {
	private String roomGu = "";
	private String roomName  = "";
	private int color;
	private boolean approvalRequired;
	/**
	 * 0 when missing; the request fragment then offers 15 minutes.
	 */
	private int maxMinutes;
	private int maxStudents;

	public boolean getApprovalRequired() {
		return approvalRequired;
	}

	public int getColor() {
		return color;
	}

	public int getMaxMinutes() {
		return maxMinutes;
	}

	public String getRoomGu() {
		return roomGu;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setApprovalRequired(boolean approvalRequired) {
		this.approvalRequired = approvalRequired;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setMaxMinutes(int maxMinutes) {
		this.maxMinutes = maxMinutes;
	}

	public void setMaxStudents(int maxStudents) {
		this.maxStudents = maxStudents;
	}

	public void setRoomGu(String roomGu) {
		this.roomGu = roomGu;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
}
