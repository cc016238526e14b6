// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): only the guideline modes callers name.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
