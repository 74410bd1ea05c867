/*
 * Holds the Result and ClassRecord attributes of an UpdateClassRecord element; both default to
 * empty strings.
 */
package app.velnerex;

public class ClassRecordUpdate {
	private String result = "";
	private String classRecord = "";

	public String getResult() {
		return result;
	}

	public void setClassRecord(String classRecord) {
		this.classRecord = classRecord;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
