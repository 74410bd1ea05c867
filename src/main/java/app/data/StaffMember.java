/*
 * A plain holder for one staff member's contact details, filled through setters and read by the
 * staff list adapter. Every field starts as the empty string, so the adapter's length() checks
 * work even on a member whose fields were never set.
 */
package app.data;

public class StaffMember {
	
	String name = "";
	String phone = "";
	String title = "";
	String email = "";
	String fax = "";
	String extn = "";
	String staffGu = "";
	public String getPhone() {
		return phone;
	}
	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}
	public String getExtn() {
		return extn;
	}
	public String getTitle() {
		return title;
	}
	public String getStaffGu() {
		return staffGu;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setExtn(String extn) {
		this.extn = extn;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setStaffGu(String staffGu) {
		this.staffGu = staffGu;
	}
	
}
