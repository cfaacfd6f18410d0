/*
 * Hashes a string's default-charset bytes with CRC32 and returns the unsigned checksum as a
 * decimal string. If anything fails, such as a null input, it logs and returns an empty string.
 */
package abbi.io.abbisdk;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public abstract class Crc32Hasher {
    public static String computeCrc32(String input) {
        try {
            byte[] bytes = input.getBytes(Charset.defaultCharset());
            CRC32 crc = new CRC32();
            crc.update(bytes);
            // Example: "abc" gives checksum 0x352441C2, returned as "891568578".
            return String.valueOf(crc.getValue());
        } catch (Exception e) {
            SdkLogger.error("Failed to Encrypt CRC32" + e.getLocalizedMessage());
        }
        return "";
    }
}
