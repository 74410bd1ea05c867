package adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * One immunization of the health reply: the header and sub text, whether the student is
 * compliant ("true"/"false" as sent), and its detail rows (doses).
 */
public class ImmunizationSummary {
    String headerText = "";
    String subText = "";
    String compliant = "";
    List details = new ArrayList();

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String value) {
        headerText = value;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String value) {
        subText = value;
    }

    public String getCompliant() {
        return compliant;
    }

    public void setCompliant(String value) {
        compliant = value;
    }

    public List getDetails() {
        return details;
    }
}
