package beacon.core.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hex text and bytes, and the advertising structures of a BLE scan record.
 */
public class ByteUtils {

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Splits the record into its AD structures (length, type, data). The result holds, as upper-case hex:
     * "serviceUUIDs" (16-bit service UUIDs, comma-separated, most significant byte first),
     * "manufacturerData" (type 0xFF), "serviceData" (type 0x16, its UUID bytes as sent) and
     * "txPowerLevel" (type 0x0A).
     */
    public static JSONObject parseScanRecord(byte[] scanRecord) {
        JSONObject result = new JSONObject();
        StringBuilder uuids = new StringBuilder();
        int i = 0;
        try {
            while (scanRecord != null && i < scanRecord.length) {
                int length = scanRecord[i] & 0xFF;
                int end = i + 1 + length;
                // A zero length ends the record (the rest is padding); a structure running past the end is cut off.
                if (length == 0 || end > scanRecord.length) {
                    break;
                }
                int type = scanRecord[i + 1] & 0xFF;
                int start = i + 2;
                if (type == 0x02 || type == 0x03) {
                    for (int j = start; j + 1 < end; j += 2) {
                        if (uuids.length() > 0) {
                            uuids.append(',');
                        }
                        uuids.append(String.format("%02X%02X", scanRecord[j + 1] & 0xFF, scanRecord[j] & 0xFF));
                    }
                } else if (type == 0xFF) {
                    result.put("manufacturerData", bytesToHex(scanRecord, start, end));
                } else if (type == 0x16) {
                    result.put("serviceData", bytesToHex(scanRecord, start, end));
                } else if (type == 0x0A) {
                    result.put("txPowerLevel", bytesToHex(scanRecord, start, end));
                }
                i = end;
            }
            if (uuids.length() > 0) {
                result.put("serviceUUIDs", uuids.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
