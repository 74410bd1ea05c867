/*
 * Holds one period's number and total as text, both starting as empty strings rather than null.
 */
package app.data;

public class PeriodTotal {
	
		String number;
		String total;
		public PeriodTotal(){
			this.number="";
			this.total ="";
		}
		public String getTotal() {
			return total;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public void setTotal(String total) {
			this.total = total;
		}

	
	
}
