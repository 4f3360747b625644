/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): push messages.
 * No push service runs here; enable does nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
    }
}
