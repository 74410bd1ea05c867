package soap;

// The reply of a SOAP call: the text of the operation's result element
public class SoapResponse {

    private String text;

    SoapResponse(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
