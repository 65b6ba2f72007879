/*
 * A beacon record whose getValue returns a fresh BeaconData holding the field selected by the
 * index, as string, bytes, float, int or boolean. Fields are public and set through plain setters.
 * Battery level, temperature, humidity and Tx power have no getters and are read through getValue
 * or the fields. getValue itself replaces a null major, minor or name in the stored field.
 */
package beacon.model;

import com.minew.beacon.BeaconValueIndex;

public class BeaconRecord extends BeaconBase
{
    public String uuid;
    public String major;
    public String minor;
    public String name;
    public String mac;
    public boolean inRange;
    /**
     * Stored and read through getTimestamp, but getValue has no index for it.
     */
    public long timestamp;

    @Override
    public BeaconData getValue(BeaconValueIndex index)
    {
        // A new object per call; an index not listed below returns it with nothing set.
        BeaconData data = new BeaconData();
        switch (index){
            case MinewBeaconValueIndex_MAC:
                data.setStringValue(mac);
                break;
            case MinewBeaconValueIndex_UUID: {
                data.setStringValue(uuid);
                if (uuid != null) {
                    // getBytes uses the platform default charset; a null UUID leaves the byte
                    // value unset.
                    data.setDataValue(uuid.getBytes());
                }
                break;
            }
            case MinewBeaconValueIndex_Major: {
                // Writes "0" into the field itself, so after one Major lookup getMajor returns "0"
                // instead of null.
                if (major == null) {
                    major = "0";
                }
                data.setStringValue("" + major);
                data.setDataValue(major.getBytes());
                break;
            }
            case MinewBeaconValueIndex_Minor: {
                if (minor == null) {
                    minor = "0";
                }
                data.setStringValue("" + minor);
                data.setDataValue(minor.getBytes());
                break;
            }
            case MinewBeaconValueIndex_Name: {
                // The string value is set before the null check, so for a missing name it stays
                // null while the byte value and the stored field become "N/A".
                data.setStringValue(name);
                if (name == null)
                    name = "N/A";
                data.setDataValue(name.getBytes());
                break;
            }
            case MinewBeaconValueIndex_RSSI: {
                data.setStringValue("" + rssi);
                data.setDataValue(("" + rssi).getBytes());
                data.setFloatValue(rssi);
                // The int form truncates toward zero: an RSSI of -67.8 gives -67, while the float
                // keeps -67.8.
                data.setIntValue((int) rssi);
                break;
            }
            case MinewBeaconValueIndex_BatteryLevel: {
                data.setStringValue("" + batteryLevel);
                data.setDataValue(("" + batteryLevel).getBytes());
                data.setFloatValue((float) batteryLevel);
                data.setIntValue(batteryLevel);
                break;
            }
            case MinewBeaconValueIndex_TxPower: {
                data.setStringValue("" + txPower);
                data.setDataValue(("" + txPower).getBytes());
                data.setFloatValue((float) txPower);
                data.setIntValue(txPower);
                break;
            }
            case MinewBeaconValueIndex_InRage: {
                data.setBoolValue(inRange);
                break;
            }
            case MinewBeaconValueIndex_Temperature: {
                data.setStringValue("" + temperature);
                data.setDataValue(("" + temperature).getBytes());
                data.setFloatValue(temperature);
                // Same split as RSSI: 23.6 gives int 23 and float 23.6.
                data.setIntValue((int) temperature);
                break;
            }
            case MinewBeaconValueIndex_Humidity: {
                data.setStringValue("" + humidity);
                data.setDataValue(("" + humidity).getBytes());
                data.setFloatValue(humidity);
                data.setIntValue((int) humidity);
                break;
            }
        }
        return data;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {

        return timestamp;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public float rssi;

    public String getMac() {
        return mac;
    }

    public String getMinor() {
        return minor;
    }

    public String getMajor() {
        return major;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public float humidity;
    public float temperature;
    public int batteryLevel;
    public int txPower;
}
