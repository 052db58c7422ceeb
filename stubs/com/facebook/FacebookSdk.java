// Stand-in for the Facebook SDK's FacebookSdk: keeps the debug flag and logging behaviours set.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class FacebookSdk {

    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    // Stand-in only: whether the SDK logs this behaviour (debug on and the behaviour added).
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
