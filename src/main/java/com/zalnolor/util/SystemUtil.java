/*
 * Small device helpers: screen metrics, cache-folder paths, the file path behind an image Uri, and
 * random strings.
 */
package com.zalnolor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.security.SecureRandom;

public class SystemUtil {
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static ScreenInfo getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenInfo info = new ScreenInfo();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.screenDensity = dm.density;
        return info;
    }

    /** The app's temporary folder followed by sub; callers create the folders. */
    public static String getTempPath(Context context, String sub) {
        // sub is appended with no separator: a sub of "/img" gives <cache>/img.
        return context.getCacheDir().getAbsolutePath() + sub;
    }

    /** The file behind a file: or content: Uri. */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.Images.Media.DATA};
        // Other schemes are asked for the media DATA column; the result is null when the provider
        // gives no cursor or no row.
        Cursor cursor = context.getContentResolver().query(uri, column, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column[0])) : null;
        } finally {
            // Closed in finally, also when getColumnIndexOrThrow throws because the column is
            // missing.
            cursor.close();
        }
    }

    /** length random letters and digits. */
    public static String genRandom(int length) {
        // Each character is drawn from the 62 letters and digits by SecureRandom; length 0 gives
        // an empty string, and a negative one makes StringBuilder throw.
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            s.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return s.toString();
    }
}
