// Stand-in for the image cropper's CropImageActivity: asks for an image (ACTION_GET_CONTENT,
// image/*), crops it about its centre to the aspect ratio when one is fixed, writes it as a JPEG
// into the cache dir and returns its file Uri with RESULT_OK.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {
    static final String TITLE = "activityTitle";
    static final String ASPECT_RATIO_X = "aspectRatioX";
    static final String ASPECT_RATIO_Y = "aspectRatioY";
    static final String FIX_ASPECT_RATIO = "fixAspectRatio";
    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(TITLE);
        if (title != null) setTitle(title);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            try {
                result.setData(crop(data.getData()));
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                result.putExtra(CropImage.EXTRA_ERROR, e);
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) throw new IOException("Cannot decode the image " + source);
        int width = image.getWidth();
        int height = image.getHeight();
        if (getIntent().getBooleanExtra(FIX_ASPECT_RATIO, false)) {
            int ratioX = getIntent().getIntExtra(ASPECT_RATIO_X, 1);
            int ratioY = getIntent().getIntExtra(ASPECT_RATIO_Y, 1);
            // the largest rectangle of that ratio inside the image
            width = Math.min(width, height * ratioX / ratioY);
            height = width * ratioY / ratioX;
        }
        // In the library the user drags and resizes a crop window before confirming. This stub
        // shows no crop window and always cuts the centred rectangle at once.
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
