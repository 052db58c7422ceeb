// Stand-in for the Facebook SDK's LoggingBehavior: what the SDK logs when debugging.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS,
    REQUESTS
}
