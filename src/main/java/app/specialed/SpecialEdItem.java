package app.specialed;

/**
 * One special-ed record: its title, a subtitle line, and the server path of an attached document
 * ("" when it has none).
 */
public class SpecialEdItem {
    public String title = "";
    public String subtitle = "";
    public String attachment = "";
}
