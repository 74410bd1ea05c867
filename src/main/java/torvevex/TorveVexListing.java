/*
 * Collects what TorveVexHandler reads from one document: an error message, the clear-button flag
 * and three lists of beans, each list attached when its container element closes.
 */
package torvevex;

import java.util.List;

public class TorveVexListing {
    /**
     * Starts as an empty string rather than null, and is replaced by an RT_ERROR message or an
     * Exception element's trimmed text.
     */
    private String exception = "";
    /**
     * Stays false unless a StudentTorveVexListingXML element carries
     * SupportingClearButton="true".
     */
    private boolean supportingClearButton = false;
    /**
     * Stored raw and returned through typed getters by unchecked conversion, so element types are
     * not checked; each stays null if its container element never closes.
     */
    private List flexPeriods;
    private List requiredList;
    private List sections;

    public String getException() {
        return exception;
    }

    public List<FlexPeriodInfo> getFlexPeriods() {
        return flexPeriods;
    }

    public List<FlexRequiredItem> getRequiredList() {
        return requiredList;
    }

    public List<SectionInfo> getSections() {
        return sections;
    }

    public boolean getSupportingClearButton() {
        return supportingClearButton;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setFlexPeriods(List flexPeriods) {
        this.flexPeriods = flexPeriods;
    }

    public void setRequiredList(List requiredList) {
        this.requiredList = requiredList;
    }

    public void setSections(List sections) {
        this.sections = sections;
    }

    public void setSupportingClearButton(boolean supportingClearButton) {
        this.supportingClearButton = supportingClearButton;
    }
}
