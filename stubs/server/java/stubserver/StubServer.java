// Stands in for the school district's web service, which cannot be had: a small HTTP server
// answering the app's SOAP 1.1 calls (POST /Service/PXPCommunication.asmx, and the district
// search at /Service/HDInfoCommunication.asmx) from its own store, loaded from seed.xml.
// Usage alone: java -cp <classes> stubserver.StubServer [port] [seed file]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Each SOAP operation (ProcessWebServiceRequestMultiWeb, ...MultiWeb2, ...MultiWeb3) carries
 * userID, password, methodName and paramStr; the server dispatches on methodName to a handler
 * registered by one class per area (LoginMethods, DistrictLookup, ...) and sends the handler's
 * XML string as the text of the operation's Result element. Errors go back as
 * {@code <RT_ERROR ERROR_MESSAGE="...">}, first in the string and without an XML prolog,
 * because the app cuts the message out by position.
 */
public class StubServer {

    interface Handler {
        String handle(Call call) throws Fail;
    }

    private static final class Method {
        final boolean needsLogin;
        final Handler handler;

        Method(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    static final String PXP_PATH = "/Service/PXPCommunication.asmx";
    static final String LOOKUP_PATH = "/Service/HDInfoCommunication.asmx";

    final Store store;
    private final HttpServer http;
    // method names are matched ignoring case (the app sends both LOGOUT and LogOut)
    private final Map<String, Method> pxpMethods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Method> lookupMethods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private StubServer(int port, Path seedFile) throws Exception {
        store = Store.load(seedFile);
        LoginMethods.register(this);
        DistrictLookup.register(this);
        AccountMethods.register(this);
        HomeMethods.register(this);
        MailMethods.register(this);
        GradeAttendanceMethods.register(this);
        StudentRecordMethods.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PXP_PATH, exchange -> serve(exchange, pxpMethods));
        http.createContext(LOOKUP_PATH, exchange -> serve(exchange, lookupMethods));
        http.start();
    }

    // Starts the server on the loopback address; port 0 takes a free port.
    public static StubServer start(int port, Path seedFile) {
        try {
            return new StubServer(port, seedFile);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.xml");
        StubServer server = start(port, seed);
        System.out.println("Stand-in district server at http://127.0.0.1:" + server.port() + " (seed " + seed + ")");
    }

    // A method that checks userID and password first.
    void method(String methodName, Handler handler) {
        pxpMethods.put(methodName, new Method(true, handler));
    }

    // A method the app calls before login, with empty credentials.
    void openMethod(String methodName, Handler handler) {
        pxpMethods.put(methodName, new Method(false, handler));
    }

    // A method of the district search.
    void lookupMethod(String methodName, Handler handler) {
        lookupMethods.put(methodName, new Method(false, handler));
    }

    private void serve(HttpExchange exchange, Map<String, Method> methods) throws IOException {
        try (exchange) {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST a SOAP request");
                return;
            }
            Element operation;
            try {
                Element body = Xml.find(Xml.parse(exchange.getRequestBody().readAllBytes()), "Body");
                operation = Xml.children(body, null).get(0);
            } catch (Exception e) {
                send(exchange, 500, "text/xml; charset=utf-8", fault("soap:Client", "Not a SOAP request: " + e));
                return;
            }
            Call call = new Call(store, operation, exchange.getRequestHeaders());
            String result;
            try {
                synchronized (store) {
                    result = dispatch(call, methods);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/xml; charset=utf-8", fault("soap:Server", e.toString()));
                return;
            }
            send(exchange, 200, "text/xml; charset=utf-8", envelope(operation, result));
        }
    }

    private static String dispatch(Call call, Map<String, Method> methods) {
        try {
            Method method = methods.get(call.methodName);
            if (method == null) {
                throw new Fail(call.methodName + " is not a valid method.");
            }
            if (method.needsLogin) {
                call.login();
            }
            return method.handler.handle(call);
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    // Ends with "> so that the app's substring(..., indexOf(">") - 1) yields the message.
    static String error(String message) {
        return "<RT_ERROR ERROR_MESSAGE=\"" + Xml.escape(message) + "\"></RT_ERROR>";
    }

    // <OpResponse xmlns=ns><OpResult>result as text</OpResult></OpResponse> in a SOAP 1.1 body.
    private static String envelope(Element operation, String result) {
        String op = Xml.localName(operation);
        Xml response = new Xml(op + "Response");
        if (operation.getNamespaceURI() != null) {
            response.attr("xmlns", operation.getNamespaceURI());
        }
        response.add(op + "Result", result);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + response + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + new Xml("soap:Fault").add("faultcode", code).add("faultstring", message)
                + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
