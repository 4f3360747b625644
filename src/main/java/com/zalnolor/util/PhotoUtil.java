package com.zalnolor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class PhotoUtil {
    /** A file: Uri for a new picture dir/name.ext in the temporary folder, for the camera or a crop. */
    public static Uri createImageFile(Context context, String dir, String name, String ext) {
        File folder = new File(SystemUtil.getTempPath(context, dir));
        folder.mkdirs();
        return Uri.fromFile(new File(folder, name + "." + ext));
    }
}
