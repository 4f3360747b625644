package com.zalnolor.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a picture and crops it to a square in CropImageActivity. Results come back to the
 * activity's onActivityResult under REQUEST_PICK and REQUEST_CROP; a failed crop answers
 * RESULT_ERROR, with the cause in getError.
 */
public class Crop {
    public static final int REQUEST_PICK = 2001;
    public static final int REQUEST_CROP = 2002;
    public static final int RESULT_ERROR = 2003;

    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_ERROR = "error";

    private final Intent mIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        mIntent.setData(source);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        mIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        mIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(mIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }
}
