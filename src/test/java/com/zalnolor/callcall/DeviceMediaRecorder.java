package com.zalnolor.callcall;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * The host's MediaRecorder, as a device has it: prepare() with no output file throws
 * IOException (the app probes for the microphone that way). It records nothing; a test writes the
 * recorded file itself.
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void prepare() {
        if (getOutputPath() == null) {
            sneakyThrow(new IOException("No valid output file"));
        }
        super.prepare();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
