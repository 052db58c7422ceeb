// Stand-in for GMS common's GooglePlayServicesRepairableException (shortened name f), which
// callers of AdvertisingIdClient catch.
package com.google.android.gms.common;

public class f extends Exception {
}
