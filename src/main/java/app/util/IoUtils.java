/*
 * Stream helpers: closing without throwing, and reading a stream to its end into a byte array.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close, runtime ones included, is swallowed. A null argument
                // does nothing.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Everything left in the stream; the stream stays open. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Each read blocks until bytes or end of stream arrive, and -1 marks the end. The chunks
        // of up to 8192 bytes pile up in memory, so the array grows with the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
