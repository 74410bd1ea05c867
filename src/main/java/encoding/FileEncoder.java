package encoding;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a whole file and returns its bytes as Base64 text (no line breaks), for upload requests.
 * A file that cannot be read gives "".
 */
public class FileEncoder {

    public static String encode(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeFile(String path) {
        return encode(path);
    }
}
