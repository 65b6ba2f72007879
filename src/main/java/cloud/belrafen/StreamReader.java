package cloud.belrafen;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The CRC of a file's content, which the cloud disk uses to recognise content it already holds.
 */
public class StreamReader {

    /** Reads the stream to its end; the CRC32 of its bytes as 8 lowercase hex digits. */
    public static String readString(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            crc.update(buffer, 0, n);
        }
        return String.format("%08x", crc.getValue());
    }
}
