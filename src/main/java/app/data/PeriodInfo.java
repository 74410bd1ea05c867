/*
 * Holds one period's name, room, period number, start, end and note as strings that default to
 * empty; only the name and note can be read back.
 */
package app.data;

public class PeriodInfo{
	String name = "";
	String room = "";
	String period = "";
	String start = "";
	String end = "";
	String note = "";

	public String getName(){
		return name;
	}
	
	public String getNote(){
		return note;
	}

	public void setName(String name) {
		this.name=name;
	}
	public void setRoom(String room) {
		this.room=room;
	}
	public void setStart(String start) {
		this.start=start;
	}
	public void setEnd(String end){
		this.end=end;
	}
	public void setPeriod(String period){
		this.period=period;
	}
	public void setNote(String note){
		this.note=note;
	}
	
}
