package jp.or.evnedor.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * The whole stream as text in the given charset; "" for an empty stream.
     */
    public static String readText(InputStream stream, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = stream.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toString(charsetName);
    }
}
