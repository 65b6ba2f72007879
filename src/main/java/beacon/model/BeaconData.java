package beacon.model;

/**
 * One value of a beacon in the forms it can be read: text, bytes, number, flag.
 */
public class BeaconData {
    public String stringValue;
    public byte[] dataValue;
    public float floatValue;
    public int intValue;
    public boolean boolValue;

    public void setStringValue(String stringValue) { this.stringValue = stringValue; }
    public void setDataValue(byte[] dataValue) { this.dataValue = dataValue; }
    public void setFloatValue(float floatValue) { this.floatValue = floatValue; }
    public void setIntValue(int intValue) { this.intValue = intValue; }
    public void setBoolValue(boolean boolValue) { this.boolValue = boolValue; }
}
