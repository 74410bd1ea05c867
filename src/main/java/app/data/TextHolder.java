/*
 * Holds a single text value that callers replace through setText.
 */
package app.data;

public class TextHolder {
	String text;
	
	public void setText(String t) {
		text = t;
	}
}
