/*
 * Parses a document-download XML response with SAX and saves the decoded content of a Base64Code
 * element as a file in the public Downloads/StudentVUE folder, named after the current document.
 * startElement builds currentDocument from DocumentData or AttachmentXML attributes and records
 * RT_ERROR messages. characters gathers text into a buffer, and endElement writes the file, stores
 * its path on the document and then clears the buffer. The buffer is created in startDocument, so
 * parsing must begin with that call.
 */
package app.files;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentDownloadHandler extends DefaultHandler
{
	public DocumentInfo currentDocument;
	public Context context;
	public String errorMessage;
	
	private StringBuilder buffer;

	/**
	 * Compares canonical paths, with a trailing separator so that a sibling folder such as
	 * StudentVUE2 does not pass as a prefix. For example, a file name of ../a.pdf resolves outside
	 * the folder and yields false. An IOException while resolving also yields false.
	 */
	private static boolean isWithinDirectory(File dir, File f)
	{
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes the whole string at once and replaces any existing file. A malformed Base64 string
	 * or a write error is caught, printed and reported as false.
	 */
	boolean decodeToFile(String b64Str, String dest)
	{
	    try {
	        byte[] data = Base64.decode(b64Str, Base64.DEFAULT);
	        File f = new File(dest);
	        if (f.exists())
	            f.delete();
	        try (FileOutputStream fos = new FileOutputStream(dest)) {
	            fos.write(data);
	        }
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		if(ch != null)
		{
			String val = new String(ch, start, length);
			// The parser may split one element's text across several calls, so whitespace-only
			// chunks are dropped and the rest are trimmed at their edges.
			if(val.trim().length() > 0)
			{
				buffer.append(val.trim());
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		super.endElement(uri, localName, name);

		if(localName.equalsIgnoreCase("Base64Code"))
		{
			if(currentDocument != null)
			{
				// Nothing is written when no document element has been seen or when the element
				// had no text.
				if(buffer.toString().length() > 0)
				{
					String fileName = currentDocument.fileName;
					
					//save data to file
					File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
					
					
					if (!file.exists()) 
					{
						file.mkdirs();
					}
					File f = new File(file, fileName);
					
					// The path is checked before writing, so a file name that resolves outside the
					// download folder writes nothing and leaves filePath unset.
					if (isWithinDirectory(file, f))
					{
						String filePath = f.toString();
						if (decodeToFile(buffer.toString(), filePath))
						{
							//assign path to this currentDocument
							currentDocument.filePath = filePath;
						}
					}
				}
			}
		}
		// The buffer is cleared after every end tag, so text from one element never joins the next
		// element's text.
		buffer.setLength(0);
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		buffer = new StringBuilder();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);

		int len = attributes.getLength();

		if (localName.equalsIgnoreCase("DocumentData"))
		{
			currentDocument = new DocumentInfo();
			for (int i = 0; i < len; i++)
			{
				String qName = attributes.getQName(i);
				String value = attributes.getValue(i);

				if (qName.equalsIgnoreCase("DocumentGU"))
				{
					currentDocument.documentGu = value;
				}
				else if (qName.equalsIgnoreCase("FileName"))
				{
					currentDocument.fileName = value;
				}
				else if (qName.equalsIgnoreCase("Category"))
				{
					currentDocument.category = value;
				}
				else if (qName.equalsIgnoreCase("DocType"))
				{
					currentDocument.docType = value;
				}
				else if (qName.equalsIgnoreCase("FileData"))
				{

				}
			}
		} 
		// Each of these two elements starts a new currentDocument, discarding fields set by an
		// earlier one; AttachmentXML supplies only the file name.
		if (localName.equalsIgnoreCase("AttachmentXML"))
		{
			currentDocument = new DocumentInfo();
			for (int i = 0; i < len; i++)
			{
				String qName = attributes.getQName(i);
				String value = attributes.getValue(i);

				if (qName.equalsIgnoreCase("DocumentName"))
				{
					currentDocument.fileName = value;
				}
			}
		}
		else if(localName.equalsIgnoreCase("RT_ERROR"))
		{
			for (int i = 0; i < len; i++)
			{
				String qName = attributes.getQName(i);
				String value = attributes.getValue(i);
				
				if (qName.equalsIgnoreCase("ERROR_MESSAGE"))
				{
					errorMessage = value;
				}
			}
		}
	}
}
