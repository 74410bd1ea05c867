package soap;

import java.util.ArrayList;
import java.util.List;

// The operation of one SOAP call: its namespace, its name and its parameters in the order added
public class SoapRequest {

    String namespace;
    String methodName;
    List<String> names = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();

    public SoapRequest(String namespace, String methodName) {
        this.namespace = namespace;
        this.methodName = methodName;
    }

    public void addParam(String name, Object value) {
        names.add(name);
        values.add(value);
    }
}
