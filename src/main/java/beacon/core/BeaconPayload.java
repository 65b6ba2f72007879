/*
 * Holds one scanned beacon's identity and signal readings as mutable public fields, filled by the
 * scanner through setters and read back through getters. Setting the RSSI also recomputes the
 * distance estimate. toJson and loadFromJson carry the fields through Gson.
 */
package beacon.core;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BeaconPayload {
    public boolean inRange;
    public String mac;
    public String name;
    public String uuid;
    public String major;
    public String minor;
    public String txPower;
    public int rssi;
    public float distance;
    public boolean hasServiceData;
    public String serviceData;
    public int frameType;
    public long lastSeen;
    public String extraValue;
    /**
     * Rounds half up to two decimals via Math.round(d*100)/100.0, e.g. 1.01076 becomes 101 and
     * then 1.01.
     */
    private double roundToTwoDecimals(double d) {
        String str = "" + Math.round(d * 100.0) / 100.0;
        final char DECIMAL_SEP = '.';
        final int PRECISION = 2;
        int decPos = str.indexOf(DECIMAL_SEP);
        if (decPos < 0) {
            decPos = str.length();
            str += DECIMAL_SEP;
        }

        while (str.length() <= decPos + PRECISION) str += "0";

        return Double.parseDouble(str);
    }
    /**
     * ratio is rssi/-55. Below 1 the result is ratio^10, otherwise 0.89976*ratio^7.7095+0.111,
     * both rounded to two decimals. For -44, ratio 0.8 gives 0.11; for -55, ratio 1.0 gives
     * 1.01076, so 1.01. A zero RSSI yields -1.
     */
    private double rssiToDistance(int rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        double ratio = rssi*1.0/-55;
        if (ratio < 1.0) {
            return roundToTwoDecimals(java.lang.Math.pow(ratio,10));
        }
        else {
            double accuracy =  (0.89976) * java.lang.Math.pow(ratio,7.7095) + 0.111;
            return roundToTwoDecimals(accuracy);
        }

    }

    /**
     * Serializes every field, including lastSeen and serviceData, with a new Gson instance on each
     * call.
     */
    public String toJson() {
        return NBSGsonInstrumentation.toJson(new Gson(), this);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Copies fields from a freshly parsed instance rather than replacing this one. serviceData and
     * lastSeen are not copied and keep their current values. distance is taken as stored in the
     * JSON, not recomputed from rssi.
     */
    public void loadFromJson(String json) {
        BeaconPayload beacon = NBSGsonInstrumentation.fromJson(new Gson(), json, BeaconPayload.class);
        this.uuid = beacon.getUuid();
        this.major = beacon.getMajor();
        this.minor = beacon.getMinor();
        this.name = beacon.getName();
        this.txPower = beacon.getTxPower();
        this.extraValue = beacon.getExtraValue();
        this.rssi = beacon.getRssi();
        this.distance = beacon.getDistance();
        this.frameType = beacon.getFrameType();
        this.inRange = beacon.isInRange();
        this.hasServiceData = beacon.hasServiceData();
        this.mac = beacon.getMac();
    }

    public void setHasServiceData(boolean hasServiceData) {
        this.hasServiceData = hasServiceData;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    /**
     * Also overwrites distance from the new RSSI, so a setDistance made before this call is lost.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        this.setDistance((float)rssiToDistance(rssi));
    }

    public int getFrameType() {
        return frameType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public float getDistance() {
        return distance;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMac() {
        return mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A missing major reads as "0" rather than null; getMinor does the same.
     */
    public String getMajor() {
        if (this.major == null) {
            return "0";
        }
        else {
            return this.major;
        }
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public String getMinor() {
        if (this.minor == null) {
            return "0";
        }
        else {
            return this.minor;
        }
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    public String getName() {
        return name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRssi() {
        return rssi;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getTxPower() {
        return txPower;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean hasServiceData() {
        return hasServiceData;
    }

    public boolean isInRange() {
        return inRange;
    }
}
