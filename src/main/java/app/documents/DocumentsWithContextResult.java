package app.documents;

/**
 * A student's name-pronunciation recording as the server holds it: the local file the sound was
 * saved to ("" when none is recorded), the date it was recorded, and the id the server files it
 * under (sent back on save and delete).
 */
public class DocumentsWithContextResult {
    String filePath = "";
    String recordedDate = "";
    String fileId = "";

    public String getFilePath() {
        return filePath;
    }

    public String getRecordedDate() {
        return recordedDate;
    }

    public String getFileId() {
        return fileId;
    }
}
