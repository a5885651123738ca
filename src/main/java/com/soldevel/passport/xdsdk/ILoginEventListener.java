/*
 * A single callback, stopService, that is handed a message string.
 */
package com.soldevel.passport.xdsdk;

public interface ILoginEventListener {
    void stopService(String message);
}
