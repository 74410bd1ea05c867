package app.data;

/**
 * Builds the paramStr of an update request:
 * {@code <Parms>extra<Root Name="value" ...>elements inner</Root></Parms>}.
 * Values added as attributes go in as given (callers escape what needs it); element text added
 * without the raw flag is XML-escaped.
 */
public class RequestBuilder {
    private StringBuilder attributes = new StringBuilder();
    private StringBuilder elements = new StringBuilder();

    /** Adds the attribute name="value". */
    public void add(String name, String value) {
        attributes.append(' ').append(name).append("=\"").append(value == null ? "" : value).append('"');
    }

    public void addField(String name, String value) {
        add(name, value);
    }

    public void addParameter(String name, String value) {
        add(name, value);
    }

    public void addParam(String name, String value) {
        add(name, value);
    }

    /** Adds the attribute name="true" or name="false". */
    public void addBoolean(String name, boolean value) {
        add(name, value ? "true" : "false");
    }

    public void addFlag(String name, boolean value) {
        addBoolean(name, value);
    }

    /** Adds the child element {@code <name>value</name>}, with the value XML-escaped. */
    public void addElement(String name, String value) {
        addElement(name, AppGlobals.escapeXml(value == null ? "" : value, false), true);
    }

    /** Adds the child element {@code <name>value</name>}; a raw value (e.g. a CDATA section) goes in as given. */
    public void addElement(String name, String value, boolean raw) {
        if (!raw) {
            addElement(name, value);
            return;
        }
        elements.append('<').append(name).append('>').append(value == null ? "" : value).append("</").append(name).append('>');
    }

    /**
     * @param root  the element holding the attributes and elements added
     * @param inner further XML placed inside root, after the elements
     * @param extra further XML placed inside Parms, before root (e.g. the childIntID element)
     */
    public String buildRequest(String root, String inner, String extra) {
        return "<Parms>" + (extra == null ? "" : extra)
                + "<" + root + attributes + ">" + elements + (inner == null ? "" : inner) + "</" + root + ">"
                + "</Parms>";
    }

    public String build(String root, String inner, String extra) {
        return buildRequest(root, inner, extra);
    }

    /** @param extra further XML placed inside Parms, before root */
    public String build(String root, String extra) {
        return buildRequest(root, "", extra);
    }

    public String buildXml(String root, String extra) {
        return buildRequest(root, "", extra);
    }
}
