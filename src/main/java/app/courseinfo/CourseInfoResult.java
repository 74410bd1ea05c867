package app.courseinfo;

/**
 * A downloaded mail attachment: its file name and its content in base64, or the server's error.
 */
public class CourseInfoResult {
    String errorMessage = "";
    String fileName = "";
    String content = "";

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
