// Stand-in for AppsFlyer's purchase connector Store: the app store whose purchases are observed.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
