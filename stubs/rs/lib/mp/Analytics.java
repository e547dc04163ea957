// Stand-in for the analytics service: an event is only logged (android.util.Log); nothing is sent.
package rs.lib.mp;

import android.os.Bundle;

public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name, Bundle params) {
        android.util.Log.i("Analytics", params == null ? name : name + " " + params);
    }
}
