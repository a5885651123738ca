package com.xd.sdklib.helper;

/**
 * Notices the SDK gives when an action has finished.
 */
public class XDNotification {

    /** The logout has finished. */
    public interface Logout {
        void done();
    }
}
