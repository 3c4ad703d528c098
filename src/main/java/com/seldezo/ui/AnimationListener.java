/*
 * Callback fired when an animation ends, such as a RotatingDrawable's rotation.
 */
package com.seldezo.ui;

public interface AnimationListener {
    void onAnimationEnd();
}
