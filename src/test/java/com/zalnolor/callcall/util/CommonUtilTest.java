/*
 * Checks CommonUtil's relative time text and server address constants, TimeUtil.prettyTime for a
 * time ahead of the device clock, and BitmapUtil's downscaling of a saved picture.
 */
package com.zalnolor.callcall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private static final long MINUTE = 60 * 1000L;

    /**
     * Passes the moment millis before now to the formatter as a decimal string of milliseconds.
     */
    private String ago(long millis) {
        Context c = RuntimeEnvironment.getApplication();
        return CommonUtil.TimestampToString(c, Long.toString(System.currentTimeMillis() - millis));
    }

    @Test
    public void timestampTextNamesTheUnitThatFits() {
        assertEquals("刚刚", ago(30 * 1000L));
        // Each case sits one second below a whole count: 4 min 59 s back reads as 5 minutes, so
        // the count is not simply rounded down.
        assertEquals("5\n分钟前", ago(5 * MINUTE - 1000));
        assertEquals("3\n小时前", ago(3 * 60 * MINUTE - 1000));
        assertEquals("2\n天前", ago(2 * 24 * 60 * MINUTE - 1000));
        // Past a year boundary the months still count: 434 days back is 14 or 15 months ago.
        String longAgo = ago(14L * 31 * 24 * 60 * MINUTE);
        assertTrue(longAgo, longAgo.matches("1[45]\n个月前"));
    }

    @Test
    public void serverAddressIsTheSetting() {
        assertEquals("http://127.0.0.1:8061/api?", CommonUtil.URL_PREFIX);
        assertEquals("http://127.0.0.1:8062/", CommonUtil.FILE_URL_PREFIX);
    }

    @Test
    public void aTimeAheadOfThisClockReadsAsNow() {
        String ahead = com.zalnolor.util.TimeUtil.prettyTime(Long.toString(System.currentTimeMillis() + 5000));
        // A time 5 s ahead, as from a clock slightly faster than this one, must read the same as
        // one 100 ms in the past.
        assertEquals(com.zalnolor.util.TimeUtil.prettyTime(Long.toString(System.currentTimeMillis() - 100)), ahead);
    }

    @Test
    public void aPictureIsReducedToItsPixelLimitWhenNoRatioIsGiven() throws Exception {
        java.io.File file = java.io.File.createTempFile("big", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // 160000 pixels over a limit of 16384 need a ratio of 4.
        assertEquals(100, com.zalnolor.util.BitmapUtil.getImgWithPathAfterCompress(file.getPath(), 1, false, false).getWidth());
    }
}
