package com.zalnolor.callcall;

import android.content.Context;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** The frame of the job tests: stubs/server is up, and each test's screens are closed after it. */
public abstract class ScreenTest {
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }
}
