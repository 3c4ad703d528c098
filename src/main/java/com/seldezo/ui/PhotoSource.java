/*
 * Places an image can come from; ActivityHost.getSelection returns one as the picker's type.
 */
package com.seldezo.ui;

public enum PhotoSource {
    CAMERA,
    EXTERNAL_CAMERA,
    BROWSE,
    ALL_CAMERA,
    ALL_EXTERNAL_CAMERA
}
