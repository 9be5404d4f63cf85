/*
 * Reads a stream into a UTF-8 string in 1000-byte chunks, checking the shared cancel flag before
 * and after each read. A cancel is reported by throwing; any other read failure returns null.
 */
package me.altedor.kt.tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Streams {

    public static String textOf(InputStream ins, StreamState state) {
        String result = null;
        boolean canceled = false;

        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            try (BufferedInputStream buffer = new BufferedInputStream(ins)) {
                while (!state.isCanceled) {
                    byte[] chunk = new byte[1000];
                    int size = 0;

                    if (!state.isCanceled) {
                        size = buffer.read(chunk, 0, chunk.length);
                    }

                    // A size of -1 at end of stream, or a cancel set during the read, ends the
                    // loop without writing that chunk.
                    if (size >= 0 && !state.isCanceled) {
                        bytes.write(chunk, 0, size);
                    } else {
                        break;
                    }
                }

                if (!state.isCanceled) {
                    result = bytes.toString("UTF-8");
                } else {
                    canceled = true;
                }
            }
        } catch (Exception e) {
            // A failure seen after a cancel still throws, so callers can tell a cancel from a read
            // error.
            if (state.isCanceled) {
                throw new RuntimeException();
            }

            return null;
        }

        // A canceled read is reported by throwing
        if (canceled) {
            throw new RuntimeException();
        }

        return result;
    }
}
