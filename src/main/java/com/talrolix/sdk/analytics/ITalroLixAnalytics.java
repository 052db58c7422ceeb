/*
 * Contract every analytics backend implements: log events and set properties.
 */
package com.talrolix.sdk.analytics;

import java.util.Map;

public interface ITalroLixAnalytics {
    void logEvent(EventName eventName, Map<EventParameter, Object> eventParameters);

    void setProperty(PropertyName name, Object value);
}
