// Stand-in for Google Play services' exception: Play services are not on this device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
