/*
 * Pairs a message, empty by default, with an items list that stays null until setItems is called.
 */
package app.data;

import java.util.List;

public class ResultHolder{
	String message = "";
	List items;
	
	public List getItems() {
		return items;
	}
	public String getMessage() {
		return message;
	}
	public void setItems(List items) {
		this.items = items;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
