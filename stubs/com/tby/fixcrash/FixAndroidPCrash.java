/* Stand-in for the FixAndroidPCrash library (com.tby.fixcrash.FixAndroidPCrash), which hides Android P's
   hidden-API warning dialog on devices: nothing to do under a test host. */
package com.tby.fixcrash;

public class FixAndroidPCrash {
    public static void fixAndroidPCrash() {
    }
}
