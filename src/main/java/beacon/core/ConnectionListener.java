/*
 * Receives a BeaconConnection's state changes and its configuration result; writeSettings reports
 * true when it had nothing to write.
 */
package beacon.core;

import com.minew.beaconset.ConnectionState;

public interface ConnectionListener {
    public void onConnectionStateChanged(BeaconConnection b, ConnectionState state);
    public void onConfigured(BeaconConnection b, boolean mockConfigResult);
}
