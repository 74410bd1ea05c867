// Stand-in for the school district's database (stubs/server): the records of the seed file,
// kept in memory as XML elements. Reads look them up; writes change them, so later reads see it.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The seed's root holds one element per section (District, Languages, Districts, Accounts,
 * Students, ...); each section holds records. A record is an element whose attributes are its
 * fields; its child elements are the records that belong to it (a student's Modules, Events ...).
 */
final class Store {

    final Document doc;

    private Store(Document doc) {
        this.doc = doc;
    }

    static Store load(Path seedFile) throws Exception {
        return new Store(Xml.parse(Files.readAllBytes(seedFile)));
    }

    // The section element under the root; an absent section is created empty.
    Element section(String name) {
        Element section = Xml.child(doc.getDocumentElement(), name);
        if (section == null) {
            section = doc.createElement(name);
            doc.getDocumentElement().appendChild(section);
        }
        return section;
    }

    List<Element> records(String section) {
        return Xml.children(section(section), null);
    }

    // First record of the section whose attribute equals value (ignoring case).
    Element record(String section, String attr, String value) {
        for (Element e : records(section)) {
            if (Xml.attr(e, attr).equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    // A new record appended to the section.
    Element add(String section, String kind) {
        Element e = doc.createElement(kind);
        section(section).appendChild(e);
        return e;
    }

    static void remove(Element record) {
        record.getParentNode().removeChild(record);
    }

    Element account(String userName) {
        return record("Accounts", "UserName", userName);
    }

    // Students of an account: its Students attribute lists their IDs, separated by spaces.
    List<Element> studentsOf(Element account) {
        List<Element> list = new ArrayList<>();
        for (String id : Xml.attr(account, "Students").trim().split("\\s+")) {
            Element student = record("Students", "ID", id);
            if (student != null) {
                list.add(student);
            }
        }
        return list;
    }

    String now() {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
    }

    static String newGu() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
