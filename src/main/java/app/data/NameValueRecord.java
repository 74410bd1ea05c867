package app.data;

/**
 * Label/value holder. Both fields start as empty strings rather than null.
 */
public class NameValueRecord {

	String label;
	String value;
	
	public NameValueRecord() {
		super();

		label = "";
		value = "";
	}

	public String getValue(){
		return value;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setValue(String value){
		this.value = value;
	}	

	public void setLabel(String value){
		this.label = value;
	}	


	// The concurrent school lists read the label as the school's name.
	public String getName(){
		return label;
	}
}
