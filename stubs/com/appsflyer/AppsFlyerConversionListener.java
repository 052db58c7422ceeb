// Stand-in for AppsFlyer's conversion listener: the type of AppsFlyerLib.init's listener argument
// (the project passes null; this stand-in never reports conversions).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
