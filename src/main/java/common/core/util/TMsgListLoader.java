package common.core.util;

import java.util.List;

/**
 * Receives what a Bluetooth sign-in scan finds: the named devices around, or whether a device of the sign's list is near.
 */
public interface TMsgListLoader {
    void onDevicesLoaded(List devices);

    void onDeviceMatched(boolean matched);
}
