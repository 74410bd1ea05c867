package util;

/**
 * File name helpers.
 */
public class FileExtensions {

    /** The text after the last '.' of the name, e.g. "pdf" for "report.pdf"; "" when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
