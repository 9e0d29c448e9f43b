// Stand-in for the image-cropper library's CropImageView (only its option enums are used).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }

    public enum CropShape {
        OVAL
    }
}
