// Stand-in for the image cropper's CropImageView, of which the app uses only the Guidelines
// setting (this cropper draws no crop overlay, so it only passes along).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
