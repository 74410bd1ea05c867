package app.files;

/**
 * One document: an attachment listed by DocumentListHandler, a file downloaded by
 * DocumentDownloadHandler (filePath = where it was saved), or a page picked for upload.
 */
public class DocumentInfo {
    public String documentGu = "";
    public String fileName = "";
    public String category = "";
    public String docType = "";
    public String uploadDate = "";
    public String documentId = "";
    public String filePath = "";
    public String displayName = "";
}
