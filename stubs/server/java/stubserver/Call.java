// Stand-in for the school district's web service (stubs/server): one request of the app, with
// the parameters of its SOAP operation and the helpers that methods use to read them.
package stubserver;

import com.sun.net.httpserver.Headers;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Call {

    final Store store;
    final String methodName;
    final String userId;
    final String password;
    final String skipLoginLog;
    final String paramStr;
    // paramStr parsed as XML, or null when it is empty or not XML
    final Document parms;
    final Headers requestHeaders;

    // The caller's account, set before a method that needs a login runs
    Element account;

    Call(Store store, Element operation, Headers requestHeaders) {
        this.store = store;
        this.requestHeaders = requestHeaders;
        methodName = value(operation, "methodName");
        userId = value(operation, "userID");
        password = value(operation, "password");
        skipLoginLog = value(operation, "skipLoginLog");
        paramStr = value(operation, "paramStr");
        Document parsed = null;
        if (paramStr.trim().startsWith("<")) {
            try {
                parsed = Xml.parse(paramStr);
            } catch (Exception e) {
                parsed = null;
            }
        }
        parms = parsed;
    }

    private static String value(Element operation, String name) {
        Element e = Xml.child(operation, name);
        return e == null ? "" : e.getTextContent();
    }

    // Checks userID and password against the accounts of the store.
    void login() throws Fail {
        Element found = store.account(userId);
        if (found == null || !Xml.attr(found, "Password").equals(password)) {
            throw new Fail("Invalid user ID or password.");
        }
        account = found;
    }

    // Text of the first paramStr element with this tag name (any case), or null when absent.
    String param(String tag) {
        Element e = paramElement(tag);
        return e == null ? null : e.getTextContent();
    }

    Element paramElement(String tag) {
        return parms == null ? null : Xml.find(parms, tag);
    }

    // The address the app used to reach this server, e.g. http://127.0.0.1:8080
    String baseUrl() {
        return "http://" + requestHeaders.getFirst("Host");
    }
}
