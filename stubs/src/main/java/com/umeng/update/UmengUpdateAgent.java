/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): update checks.
 * There is no update service here: every check answers "no update" (1).
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void silentUpdate(Context context) {
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = sListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(NO_UPDATE, null);
                }
            });
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
