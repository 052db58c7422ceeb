// Stand-in for GMS common's GooglePlayServicesNotAvailableException (shortened name e), which
// callers of AdvertisingIdClient catch.
package com.google.android.gms.common;

public class e extends Exception {
}
