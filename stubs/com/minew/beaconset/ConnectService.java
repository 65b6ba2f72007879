/* Stand-in for the Minew beacon SDK's connection service (com.minew.beaconset.ConnectService), which no registry
   serves. There is no radio here: it keeps the set of beacons the app has connected (by MAC). Names as the app calls
   them (the SDK ships obfuscated): i_2 is the service's binder, a() hands out the service, a(beacon) connects, b(beacon)
   disconnects. */
package com.minew.beaconset;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedHashSet;
import java.util.Set;

import beacon.core.BeaconPayload;

public class ConnectService extends Service {
    public final Set<String> connected = new LinkedHashSet<>();
    private final i_2 binder = new i_2();

    public class i_2 extends Binder {
        public ConnectService a() {
            return ConnectService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void a(BeaconPayload beacon) {
        connected.add(beacon.getMac());
    }

    public void b(BeaconPayload beacon) {
        connected.remove(beacon.getMac());
    }
}
