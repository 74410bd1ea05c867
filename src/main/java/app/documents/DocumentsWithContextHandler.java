/*
 * Turns one SAX reply into a single result object and, as a side effect, writes the decoded sound
 * to the app's external downloads folder. The caller must set the public context before parsing;
 * with it null the attributes are still read, but nothing is saved and filePath stays empty. The
 * file is written only after every attribute of the element has been read, so the id in the file
 * name does not depend on attribute order.
 */
package app.documents;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the GetSoundFileData / SaveSoundFileData reply. SoundFileData carries StudentGU,
 * RecordedDate, FileTypeExt and the Base64 SoundContent; a non-empty sound is written to the app's
 * downloads folder, and its path becomes the result's file path.
 */
public class DocumentsWithContextHandler extends DefaultHandler {
    public Context context;
    private DocumentsWithContextResult result = new DocumentsWithContextResult();

    public DocumentsWithContextResult getResult() {
        return result;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh result per document, so a reused handler does not keep the previous path or id.
        result = new DocumentsWithContextResult();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("SoundFileData")) {
            String content = "";
            // Used when FileTypeExt is absent; the value is appended as given, so it must carry
            // its own dot.
            String extension = ".m4a";
            for (int i = 0; i < attributes.getLength(); i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("StudentGU")) {
                    result.fileId = value;
                } else if (attr.equalsIgnoreCase("RecordedDate")) {
                    result.recordedDate = value;
                } else if (attr.equalsIgnoreCase("FileTypeExt")) {
                    extension = value;
                } else if (attr.equalsIgnoreCase("SoundContent")) {
                    content = value;
                }
            }
            if (content.length() > 0 && context != null) {
                saveSound(content, extension);
            }
        }
    }

    /**
     * Decodes the sound into downloads/&lt;fileId&gt;&lt;extension&gt;. On failure the file path stays "".
     */
    private void saveSound(String content, String extension) {
        try {
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // With StudentGU "abc" and no FileTypeExt the file is pronunciation_abc.m4a; a later
            // save for the same id overwrites it.
            File f = new File(dir, "pronunciation_" + result.fileId + extension);
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(data);
            }
            // Reached only after try-with-resources has closed the stream; exceptions are printed,
            // not rethrown, so parsing goes on.
            result.filePath = f.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
