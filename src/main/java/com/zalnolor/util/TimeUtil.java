/*
 * Turns millisecond timestamps into Chinese relative-time text with one shared PrettyTime, with
 * the JustNow and Millisecond units removed.
 */
package com.zalnolor.util;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;
import org.ocpsoft.prettytime.units.Millisecond;

public class TimeUtil {

    private static final PrettyTime PRETTY_TIME;

    static {
        // The reference is epoch 0, so formatting Date(ts - now) measures how far ts lies before
        // now. For example, five minutes ago gives Date(-300000).
        PRETTY_TIME = new PrettyTime(new Date(0), java.util.Locale.CHINESE);
        PRETTY_TIME.removeUnit(JustNow.class);
        PRETTY_TIME.removeUnit(Millisecond.class);
    }

    public static String prettyTime(long ts) {
        if ((ts - System.currentTimeMillis()) > 0){
            // A future timestamp (a clock ahead of this one) reads like one made just now.
            ts = System.currentTimeMillis() - 1;
        }
        return PRETTY_TIME.format(new Date(ts - System.currentTimeMillis())) ;
    }

    public static String prettyTime(String sts) {
        // A non-numeric string throws NumberFormatException.
        return prettyTime(Long.parseLong(sts)).replace(" 前", "前");
    }
}
