package beacon.core.util;

/**
 * Encodes setting values as hex text for the beacon's configuration characteristics.
 */
public class HexConverter {

    /** Pads hex text to whole bytes (an even number of digits), upper case. */
    public static String formatHex(String hex) {
        String value = hex.toUpperCase();
        return value.length() % 2 == 0 ? value : "0" + value;
    }

    /** A decimal number as hex text, e.g. "1000" gives "3E8". */
    public static String encodeDecimal(String decimal) {
        return Long.toHexString(Long.parseLong(decimal.trim())).toUpperCase();
    }

    /** A decimal number as hex text of exactly the given digits (two's complement for negatives), e.g. ("-4", 2) gives "FC". */
    public static String encodeFixedLength(String decimal, int digits) {
        String hex = Long.toHexString(Long.parseLong(decimal.trim())).toUpperCase();
        if (hex.length() > digits) {
            return hex.substring(hex.length() - digits);
        }
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** The system id, a decimal number, as four or more bytes of hex text. */
    public static String encodeSystemId(String decimal) {
        return encodeFixedLength(decimal, Math.max(8, encodeDecimal(decimal).length()));
    }

    /** The characters of the text as hex of their bytes, e.g. "ab" gives "6162". */
    public static String encodeString(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
