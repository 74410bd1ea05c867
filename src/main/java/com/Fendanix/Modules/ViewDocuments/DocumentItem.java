/*
 * Holds one document's attributes, filled by DocumentsXmlHandler from attribute values.
 */
package com.Fendanix.Modules.ViewDocuments;

public class DocumentItem {

	String documentGU;
	String comment;
	String fileName;
	String date;
	String type;
}
