/*
 * SAX handler that collects fee listings into a list of FeeDetail objects and records the total
 * balance. All data comes from attributes, and element text is ignored. Two flags track whether
 * parsing is inside the required or the optional listing section; each is set at its section's
 * start tag and cleared at the end tag. startElement checks the required flag, so only listings
 * inside that section are kept. Call getFees and getTotalBalance after the parse.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({ "rawtypes", "unused" })
public class FeeListHandler extends DefaultHandler {
	// Rebuilt at every startDocument, so the results reflect only the latest parse.
	private List fees; 
	private List pendingFees;
	private FeeDetail currentFee;
	// True between the start and end tags of RequiredFeeListings; startElement reads it to filter
	// FeeListing elements.
	boolean inRequired = false;
		boolean inOptional = false;
	// Null until a StudentFeeData element with a TotalBalanceStr attribute is seen.
	private String totalBalance;
	int index = 0;
	public List getFees() {
        return fees;
    }
	public String getTotalBalance(){
		return totalBalance;
	}
	public void setTotalBalance(String totalBalance){
		this.totalBalance = totalBalance;
	}

	// Adds nothing to the default handling, so text between tags is dropped.
	public void characters(char ac[], int i, int j)
            throws SAXException {
        super.characters(ac, i, j);
    }

	public void endElement(String s, String s1, String s2)
            throws SAXException {
        super.endElement(s, s1, s2);
        // Leaving a section clears its flag, so a FeeListing that comes after the required section
        // closes is skipped.
        if ( s1.equalsIgnoreCase("RequiredFeeListings")) 
        	inRequired = false;
        else if ( s1.equalsIgnoreCase("OptionalFeeListings"))
        	inOptional = false;
        return;
    }

	public void startDocument() throws SAXException
    {
            super.startDocument();
            fees = new ArrayList<>();
            pendingFees = new ArrayList<>();
    }

    public void startElement(String s, String s1, String s2, Attributes attributes)
    		throws SAXException   {
    		super.startElement(s, s1, s2, attributes);
    		int i = attributes.getLength();
    		String attr, value;

    		if (s1.equalsIgnoreCase("RequiredFeeListings") )
    			inRequired = true;
		if (s1.equalsIgnoreCase("OptionalFeeListings") )
			inOptional = true;
		// Only TotalBalanceStr is read from StudentFeeData, and a second StudentFeeData element
		// overwrites the total.
		if (s1.equalsIgnoreCase("StudentFeeData")){
	    		for (int j = 0; j < i; j++) {
						attr = attributes.getQName(j);
						value = attributes.getValue(j);
						if (attr.equalsIgnoreCase("TotalBalanceStr"))
							setTotalBalance(value);
	    		}
    		}
    	// only fee listings inside the required section are collected
    	if (s1.equalsIgnoreCase("FeeListing") && inRequired){
    		// Each listing gets a new FeeDetail, so no fields carry over from one listing to the
    		// next.
    		currentFee = new FeeDetail();
    		for (int j = 0; j < i; j++) {
    			attr = attributes.getQName(j);
    			value = attributes.getValue(j);
    			// Each attribute is stored through one FeeDetail setter chosen by exact name,
    			// ignoring case. The else-if chain stops at the first match, and unknown
    			// attributes are skipped.
    			if (attr.equalsIgnoreCase("AccessGU"))
    				currentFee.setSchoolName(value);
    			else if (attr.equalsIgnoreCase("Balance"))
    				currentFee.setStudentName(value);
    			else if (attr.equalsIgnoreCase("BalanceStr"))
    				currentFee.setDescription(value);
    			else if (attr.equalsIgnoreCase("Category"))
    				currentFee.setAmount(value);
    			else if (attr.equalsIgnoreCase("CategoryGU"))
    				currentFee.setTerm(value);
    			else if (attr.equalsIgnoreCase("Code"))
    				currentFee.setFeeType(value);
    			else if (attr.equalsIgnoreCase("CourseIDandTitle"))
    				currentFee.setBalance(value);
    			else if (attr.equalsIgnoreCase("Date"))
    				currentFee.setDateText(value);
    			else if (attr.equalsIgnoreCase("Description"))
    				currentFee.setNote(value);
    			else if (attr.equalsIgnoreCase("Fee"))
    				currentFee.setCourse(value);
    			else if (attr.equalsIgnoreCase("FeeCodeGU"))
    				currentFee.setCourseCode(value);
    			else if (attr.equalsIgnoreCase("FeeGU"))
    				currentFee.setSectionId(value);
    			else if (attr.equalsIgnoreCase("FeeStatus"))
    				currentFee.setPaymentDate(value);
    			else if (attr.equalsIgnoreCase("FeeStr"))
    				currentFee.setReference(value);
    			else if (attr.equalsIgnoreCase("GeneralLedgerAccount"))
    				currentFee.setMemo(value);
    			else if (attr.equalsIgnoreCase("MaxUnits"))
    				currentFee.setRate(value);
    			else if (attr.equalsIgnoreCase("MinUnits"))
    				currentFee.setPayMethod(value);
    			else if (attr.equalsIgnoreCase("Note"))
    				currentFee.setTotal(value);
    			else if (attr.equalsIgnoreCase("OptionalFeeFrequency"))
    				currentFee.setTax(value);
    			else if (attr.equalsIgnoreCase("Payment"))
    				currentFee.setPaidAmount(value);
    			else if (attr.equalsIgnoreCase("PaymentStr"))
    				currentFee.setPaidStatus(value);
    			else if (attr.equalsIgnoreCase("Priority"))
    				currentFee.setReceiptNo(value);
    			else if (attr.equalsIgnoreCase("Quantity"))
    				currentFee.setRefund(value);
    			else if (attr.equalsIgnoreCase("PriorityValue"))
    				currentFee.setLateNotice(value);
    			else if (attr.equalsIgnoreCase("Refund"))
    				currentFee.setDiscount(value);
    			else if (attr.equalsIgnoreCase("RefundStr"))
    				currentFee.setBalanceDue(value);
    			else if (attr.equalsIgnoreCase("SchoolYear"))
    				currentFee.setFeeName(value);
    			else if (attr.equalsIgnoreCase("SchoolYearDescription"))
    				currentFee.setFeeCode(value);
    			else if (attr.equalsIgnoreCase("SchoolYearExtension"))
    				currentFee.setDueDate(value);
    			else if (attr.equalsIgnoreCase("StudentSchoolYearGU"))
    				currentFee.setLateFee(value);
    			else if (attr.equalsIgnoreCase("ToRefund"))
    				currentFee.setWaiver(value);
    			else if (attr.equalsIgnoreCase("ToRefundStr"))
    				currentFee.setPayer(value);
    			else if (attr.equalsIgnoreCase("Waive"))
    				currentFee.setReceipt(value);
    			else if (attr.equalsIgnoreCase("WaiveStr"))
    				currentFee.setComment(value);
				else if (attr.equalsIgnoreCase("DisplayFeeNotes")) {
					// Only the text "true", in any case, turns the flag on; values such as "yes"
					// or "1" give false.
					if (value.equalsIgnoreCase("true"))
						currentFee.setShowTotal(true);
					else
						currentFee.setShowTotal(false);
				}
    		}
			// The fee is appended at its start tag, so nested elements cannot add anything to it.
			fees.add(currentFee);
	    }
	}
}
