/*
 * Holds the values for one beacon configuration session as public fields, each setting beside a
 * boolean marking whether it changed. The values have plain getters; the flags have none and are
 * read as fields.
 */
package beacon.core;

/**
 * The settings to write in one configuration session, each with a flag telling whether it changed,
 * and the address the writes go to.
 */
public class WriteFlags {
    public String address;
    /**
     * Each Changed flag defaults to false, so a setting counts as unchanged until its flag is set.
     */
    public boolean batteryPowerChanged;
    public String batteryPower;
    public boolean broadcastIntervalChanged;
    public int broadcastInterval;
    public boolean advertisingDurationChanged;
    public int advertisingDuration;
    public boolean handshakeModeChanged;
    public int handshakeMode;
    public boolean disconnectEnableChanged;
    public int disconnectEnable;
    public boolean txPowerChanged;
    public int txPower;
    public boolean systemIdChanged;
    public long systemId;
    /**
     * Starts as an empty string, unlike the other String fields, which stay null until set.
     */
    public String systemIdMode = "";
    public boolean uuid16Changed;
    public String uuid16;
    public boolean measuredPowerChanged;
    public int measuredPower;
    public boolean majorMinorChanged;
    public String majorMinor;

    public String getAddress() { return address; }
    public String getBatteryPower() { return batteryPower; }
    public int getBroadcastInterval() { return broadcastInterval; }
    public int getAdvertisingDuration() { return advertisingDuration; }
    public int getHandshakeMode() { return handshakeMode; }
    public int getDisconnectEnable() { return disconnectEnable; }
    public int getTxPower() { return txPower; }
    public long getSystemId() { return systemId; }
    public String getSystemIdMode() { return systemIdMode; }
    public String getUuid16() { return uuid16; }
    public int getMeasuredPower() { return measuredPower; }
    public String getMajorMinor() { return majorMinor; }
}
