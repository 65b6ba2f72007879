/* Stand-in for the Minew beacon SDK (com.minew.beacon), which no registry serves: the index of a beacon's values. */
package com.minew.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_MAC, MinewBeaconValueIndex_UUID, MinewBeaconValueIndex_Major, MinewBeaconValueIndex_Minor,
    MinewBeaconValueIndex_Name, MinewBeaconValueIndex_RSSI, MinewBeaconValueIndex_BatteryLevel,
    MinewBeaconValueIndex_TxPower, MinewBeaconValueIndex_InRage, MinewBeaconValueIndex_Temperature,
    MinewBeaconValueIndex_Humidity
}
