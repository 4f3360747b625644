/*
 * Decodes the picture named by the launching intent's data Uri and shows it. On done it writes the
 * picture as JPEG to the EXTRA_OUTPUT destination, cropped to its centre square when the square
 * extra is set. Cancel answers RESULT_CANCELED, and any read, decode or write failure goes through
 * fail, which answers Crop.RESULT_ERROR with the exception. mBitmap is set once in onCreate and
 * read by save, and the buttons are only wired after a successful decode.
 */
package com.zalnolor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zalnolor.callcall.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picked picture; "done" writes its centre square (or the whole picture, when no square
 * was asked for) to the destination as JPEG.
 */
public class CropImageActivity extends Activity {
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        // decodeStream returns null instead of throwing when the bytes are not an image, so that
        // case needs its own failure.
        if (mBitmap == null) {
            fail(new IOException("not a picture: " + getIntent().getData()));
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void save() {
        Bitmap out = mBitmap;
        if (getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
            // Centre crop: for 400x300, side is 300 and the square starts at x 50, y 0; for an odd
            // difference the integer halving leaves the extra pixel on the right or bottom.
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            out = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
        }
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // getPath reads the destination as a plain file path, which fits a file: Uri such as the
        // one PhotoUtil.createImageFile returns.
        try (OutputStream stream = new FileOutputStream(destination.getPath())) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        finish();
    }

    private void fail(Exception e) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        finish();
    }
}
