package com.vanniktech.emoji.q0;

import android.view.View;

/**
 * Callback that receives a single View.
 */
public interface a_2 {
    void a(View view);
}
