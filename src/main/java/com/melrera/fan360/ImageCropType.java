package com.melrera.fan360;

/**
 * Image cropping strategy. Not JSON: toString() is sent as the imageCroppingStrategy query
 * parameter.
 */
public enum ImageCropType {
    NONE, TOP, CENTER
}
