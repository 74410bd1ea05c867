/*
 * Turns a SoapRequest into a SOAP 1.1 request document and turns the raw reply stream into either
 * a SoapResponse or a stored fault string. Calls must come in order: setRequest before toXml, and
 * parseResponse before getResponse. The response and fault fields are the state shared between
 * parsing and reading, and at most one of them is set after a parse. Whether parameters carry
 * xsi:type attributes is decided by the public encoded flag at the moment toXml runs.
 */
package soap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// A SOAP 1.1 envelope (version 110): writes the request's operation into the body
// and reads the reply's body back into a SoapResponse, or keeps the fault it carries.
public class SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    // When set, the operation is SOAP-encoded: each parameter carries its xsi:type
    public boolean encoded;

    int version;
    SoapRequest request;
    SoapResponse response;
    String fault;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setRequest(SoapRequest request) {
        this.request = request;
    }

    // The reply's result, or the server's fault string as an exception
    public Object getResponse() throws IOException {
        if (fault != null) {
            // A stored fault takes priority, so the caller gets the server's fault text as the
            // exception message instead of a result.
            throw new IOException(fault);
        }
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD).append("\">");
        xml.append("<soap:Body>");
        // The operation element declares the request namespace as its default namespace, so its
        // parameter elements belong to that namespace too.
        xml.append("<").append(request.methodName).append(" xmlns=\"").append(escape(request.namespace)).append("\"");
        if (encoded) {
            xml.append(" soap:encodingStyle=\"").append(ENC).append("\"");
        }
        xml.append(">");
        for (int i = 0; i < request.names.size(); i++) {
            String name = request.names.get(i);
            Object value = request.values.get(i);
            xml.append("<").append(name);
            // A null parameter becomes a self-closing element marked xsi:nil, using the xsi prefix
            // declared on the Envelope, and it never gets a type attribute.
            if (value == null) {
                xml.append(" xsi:nil=\"true\"/>");
                continue;
            }
            if (encoded) {
                // For example, Integer 5 gives xsi:type="xsd:int", Boolean true gives
                // "xsd:boolean", and any other type, including Long, is labelled "xsd:string".
                xml.append(" xsi:type=\"xsd:").append(typeOf(value)).append("\"");
            }
            xml.append(">").append(escape(value.toString())).append("</").append(name).append(">");
        }
        xml.append("</").append(request.methodName).append(">");
        xml.append("</soap:Body>");
        xml.append("</soap:Envelope>");
        return xml.toString();
    }

    // Reads the reply: the body's first element is either a Fault or the operation's
    // response element, whose first child element is the result.
    public void parseResponse(InputStream in) throws IOException {
        // Clearing both fields first means a reply that fails to parse never leaves the result or
        // fault of an earlier call behind.
        response = null;
        fault = null;
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so that getLocalName and getNamespaceURI return
            // values; the Body, Fault and faultstring lookups below depend on both.
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Parser setup and XML syntax errors are rethrown as IOException, so callers handle a
            // single exception type.
            throw new IOException("Invalid SOAP reply: " + e.getMessage());
        }

        Element body = firstChild(doc.getDocumentElement(), "Body");
        // The Body element is matched by its local name only, in any namespace. Its first element
        // child is then taken, which skips the whitespace text between tags.
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new IOException("Invalid SOAP reply: no body");
        }
        if ("Fault".equals(content.getLocalName()) && ENV.equals(content.getNamespaceURI())) {
            Element faultString = firstChild(content, "faultstring");
            // When the fault has no faultstring child, all text inside the fault element,
            // concatenated, becomes the message.
            fault = faultString != null ? faultString.getTextContent() : content.getTextContent();
            return;
        }
        Element result = firstChild(content, null);
        // For a reply of the form <XResponse><XResult>abc</XResult></XResponse>, the result is
        // "abc". If the response element has no child element, its own text is used instead.
        response = new SoapResponse(result != null ? result.getTextContent() : content.getTextContent());
    }

    private static Element firstChild(Element parent, String localName) {
        // A null localName matches the first element child of any name. Text and comment nodes are
        // always skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Each character is handled once, so "&lt;" in the input becomes "&amp;lt;" and is
                // never unescaped by mistake.
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
