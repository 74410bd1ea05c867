// Stand-in for the XML writing and reading of the school district's web service (stubs/server):
// builds reply strings with escaping and reads request XML with case-insensitive names.
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One element of a reply, built with attr/add/text and written by toString.
 * An element without content is written as {@code <Name a="1" />}.
 */
final class Xml {

    private final String name;
    private final StringBuilder attrs = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    Xml(String name) {
        this.name = name;
    }

    Xml attr(String attrName, Object value) {
        attrs.append(' ').append(attrName).append("=\"").append(escape(value)).append('"');
        return this;
    }

    // Adds the record's attributes of these names, in this order.
    Xml attrs(Element record, String... names) {
        for (String attrName : names) {
            attr(attrName, attr(record, attrName));
        }
        return this;
    }

    // A stored record as a reply element: its name, its attributes and its child elements (copied
    // alike), but those named in skip.
    static Xml copy(Element record, String name, String... skip) {
        Xml xml = new Xml(name);
        NamedNodeMap map = record.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            if (!skips(skip, localName(map.item(i)))) {
                xml.attr(localName(map.item(i)), map.item(i).getNodeValue());
            }
        }
        for (Element child : children(record, null)) {
            if (!skips(skip, localName(child))) {
                xml.add(copy(child, localName(child)));
            }
        }
        return xml;
    }

    private static boolean skips(String[] skip, String name) {
        for (String s : skip) {
            if (s.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    Xml add(Xml child) {
        body.append(child);
        return this;
    }

    // Adds <childName>text</childName>
    Xml add(String childName, Object text) {
        return add(new Xml(childName).text(text));
    }

    Xml text(Object text) {
        body.append(escape(text));
        return this;
    }

    @Override
    public String toString() {
        if (body.length() == 0) {
            return "<" + name + attrs + " />";
        }
        return "<" + name + attrs + ">" + body + "</" + name + ">";
    }

    static String escape(Object value) {
        String s = value == null ? "" : value.toString();
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // Namespace-aware parse of an XML string; throws when it is not XML.
    static Document parse(String xml) throws Exception {
        return parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // reports errors by throwing only, without printing them
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new ByteArrayInputStream(xml));
    }

    static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    // First element below parent (any depth, document order) named like name, ignoring case.
    static Element find(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (localName(n).equalsIgnoreCase(name)) {
                return (Element) n;
            }
            Element found = find(n, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Child elements of parent named like name, ignoring case; all child elements when name is null.
    static List<Element> children(Node parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || localName(n).equalsIgnoreCase(name))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Node parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    // Attribute value by name, ignoring case; "" when absent.
    static String attr(Element element, String name) {
        if (element == null) {
            return "";
        }
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            if (localName(map.item(i)).equalsIgnoreCase(name)) {
                return map.item(i).getNodeValue();
            }
        }
        return "";
    }
}
