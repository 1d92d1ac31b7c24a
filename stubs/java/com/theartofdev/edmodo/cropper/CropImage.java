// Stand-in for the image cropper's CropImage: activity() builds the options of a crop, start()
// opens CropImageActivity for CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getActivityResult reads the
// cropped image's Uri (or the error) from its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    // Guidelines, auto-zoom and the crop button title go along with the others; CropImageActivity
    // shows no overlay, zoom or menu to apply them to.
    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putSerializable("guidelines", guidelines);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            // The library's setAspectRatio also fixes the aspect ratio; this one does not, so the
            // crop keeps the ratio only after setFixAspectRatio(true).
            options.putInt(CropImageActivity.ASPECT_RATIO_X, aspectRatioX);
            options.putInt(CropImageActivity.ASPECT_RATIO_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(CropImageActivity.FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence activityTitle) {
            options.putCharSequence(CropImageActivity.TITLE, activityTitle);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            options.putBoolean("autoZoomEnabled", autoZoomEnabled);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence("cropMenuCropButtonTitle", title);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtras(options),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
