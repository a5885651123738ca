// Stand-in for the Ping++ pay SDK (not served here): only the debug flag the code sets.
package com.pingplusplus.android;

public final class Pingpp {
    public static boolean DEBUG = false;

    private Pingpp() {
    }
}
