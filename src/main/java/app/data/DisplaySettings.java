/*
 * Holds on/off flags for showing a staff member's name, phone, grade, title, email and extension,
 * plus a debug flag, each with its own getter and setter. A new instance shows every field,
 * because all six display flags start true.
 */
package app.data;

public class DisplaySettings {
	private boolean showName = true;
	private boolean showPhone = true;
	private boolean showGrade = true;
	private boolean showTitle = true;
	private boolean showEmail = true;
	private boolean showExtn = true;
	/**
	 * The only flag that starts false, so it stays off until setDebugMode(true) is called.
	 */
	private boolean debugMode = false; 
	
	public boolean getShowEmail() {
		return showEmail;
	}
	public boolean getShowName() {
		return showName;
	}
	public boolean getShowTitle() {
		return showTitle;
	}
	public boolean getShowPhone() {
		return showPhone;
	}
	public boolean getShowExtn() {
		return showExtn;
	}
	public boolean getShowGrade() {
		return showGrade;
	}
	public boolean isDebugMode() {
		return debugMode;
	}
	public void setShowEmail(boolean showEmail) {
		this.showEmail = showEmail;
	}
	public void setShowName(boolean showName) {
		this.showName = showName;
	}
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public void setShowPhone(boolean showPhone) {
		this.showPhone = showPhone;
	}
	public void setShowExtn(boolean showExtn) {
		this.showExtn = showExtn;
	}
	public void setShowGrade(boolean showGrade) {
		this.showGrade = showGrade;
	}
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
