// Stand-in for the Mob SDK core (not served here): it keeps the privacy-policy grant that SecVerify
// requires before it verifies.
package com.mob;

public class MobSDK {
    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
