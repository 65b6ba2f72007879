/* Stand-in for the Minew beacon SDK (com.minew.beaconset), which no registry serves: the states of a beacon connection. */
package com.minew.beaconset;

public enum ConnectionState {
    BeaconStatus_Connecting
}
