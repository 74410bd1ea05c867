/*
 * Holds one fee record as strings, each starting empty rather than null, so the length checks in
 * FeeAdapter work before any setter runs. showTotal tells FeeDetailsAdapter whether to add a final
 * total row. Getters exist for description, amount, fee type, balance, date text, note, payment
 * date, reference, total, paid status and showTotal. The other fields can only be set.
 */
package app.data;

public class FeeDetail{
	String schoolName = "";
	String studentName = "";
	/**
	 * Shown as the bottom line of a fee card in FeeAdapter.
	 */
	String description = "";
	String amount = "";
	String term = "";
	String feeType = "";
	String balance = "";
	/**
	 * Shown as the first value in both the fee card and the detail list.
	 */
	String dateText = "";
	String note = "";
	String course = "";
	String courseCode  = "";
	String sectionId  = "";
	String paymentDate = "";
	String reference ="";

	String memo="";
	String rate="";
	String payMethod="";
	String total="";
	String tax="";
	String paidAmount="";
	String paidStatus="";
	String receiptNo="";
	String refund="";
	String lateNotice="";
	String discount="";
	String balanceDue="";
	String feeName="";
	String feeCode="";
	String dueDate="";
	String lateFee="";
	String waiver="";
	String payer="";
	String receipt="";
	String comment="";

	/**
	 * When true, FeeDetailsAdapter.getCount returns 9 instead of 8, which adds the total row.
	 */
	boolean showTotal = false;

	public String getDescription(){
		return this.description;
	}
	public String getAmount(){
		return this.amount;
	}
	public String getFeeType() {
		return this.feeType;
	}
	public String getBalance() {
		return this.balance;
	}

	
	public String getDateText() {
		return this.dateText;
	}
	
	public String getNote() {
		return this.note;
	}
	
	public String getPaymentDate() {
		return this.paymentDate;
	}
	
	public String getReference() {
		return this.reference;
	}
	
	/**
	 * Shown in the last detail row, and only when showTotal is true.
	 */
	public String getTotal() {
		return this.total;
	}
	
	public String getPaidStatus() {
		return this.paidStatus;
	}
	
	public boolean getShowTotal() {
		return this.showTotal;
	}
	
	public void setSchoolName(String schoolName){
		this.schoolName=schoolName;
	}
	public void setStudentName(String studentName){
		this.studentName=studentName;
	}
	/**
	 * Setters store values as given, including null; a null description, date text, reference or
	 * paid status makes FeeAdapter.getView throw when it checks the length.
	 */
	public void setDescription(String description) {
		this.description=description;
	}
	public void setAmount(String amount) {
		this.amount=amount;
	}
	public void setTerm(String term){
		this.term=term;
	}
	public void setFeeType(String feeType){
		this.feeType=feeType;
	}
	public void setBalance(String balance){
		this.balance=balance;
	}
	
	public void setDateText(String dateText){
		this.dateText=dateText;
	}
	
	public void setNote(String note){
		this.note=note;
	}
	
	/**
	 * Set this before the detail list's count is read, since getCount checks it each time.
	 */
	public void setShowTotal(boolean showTotal){
		this.showTotal=showTotal;
	}
	
	public void setCourse(String course){
		this.course=course;
	}
	
	public void setCourseCode(String courseCode){
		this.courseCode=courseCode;
	}
	
	public void setSectionId(String sectionId){
		this.sectionId=sectionId;
	}
	
	public void setPaymentDate(String paymentDate){
		this.paymentDate=paymentDate;
	}
	
	public void setReference(String reference){
		this.reference=reference;
	}

	public void setMemo(String memo){
		this.memo=memo;
	}
	
	public void setRate(String rate){
		this.rate=rate;
	}
	
	public void setPayMethod(String payMethod){
		this.payMethod=payMethod;
	}
	
	public void setTotal(String total){
		this.total=total;
	}
	
	public void setTax(String tax){
		this.tax=tax;
	}
	
	public void setPaidAmount(String paidAmount){
		this.paidAmount=paidAmount;
	}
	
	public void setPaidStatus(String paidStatus){
		this.paidStatus=paidStatus;
	}
	
	public void setReceiptNo(String receiptNo){
		this.receiptNo=receiptNo;
	}
	
	public void setRefund(String refund){
		this.refund=refund;
	}
	
	public void setLateNotice(String lateNotice){
		this.lateNotice=lateNotice;
	}
	
	public void setDiscount(String discount){
		this.discount=discount;
	}
	
	public void setBalanceDue(String balanceDue){
		this.balanceDue=balanceDue;
	}
	
	public void setFeeName(String feeName){
		this.feeName=feeName;
	}
	
	public void setFeeCode(String feeCode){
		this.feeCode=feeCode;
	}
	
	public void setDueDate(String dueDate){
		this.dueDate=dueDate;
	}
	
	public void setLateFee(String lateFee){
		this.lateFee=lateFee;
	}
	
	public void setWaiver(String waiver){
		this.waiver=waiver;
	}
	
	public void setPayer(String payer){
		this.payer=payer;
	}
	
	public void setReceipt(String receipt){
		this.receipt=receipt;
	}
	
	public void setComment(String comment){
		this.comment=comment;
	}
	
}
