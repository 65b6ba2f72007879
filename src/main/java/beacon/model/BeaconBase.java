package beacon.model;

import com.minew.beacon.BeaconValueIndex;

/**
 * A beacon whose values are read by index.
 */
public abstract class BeaconBase {
    public abstract BeaconData getValue(BeaconValueIndex index);
}
