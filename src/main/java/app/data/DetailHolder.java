/*
 * Holds a name, teacher and period that default to empty, and an entries list that starts as null;
 * only the name can be read back.
 */
package app.data;

import java.util.List;

public class DetailHolder{
	String name = "";
	String teacher = "";
	String period = "";
	List entries;
		
	public String getName() {
		return name;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPeriod(String period) {
		this.period = period;
	}

}
