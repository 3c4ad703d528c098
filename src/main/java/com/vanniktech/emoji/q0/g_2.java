package com.vanniktech.emoji.q0;

import androidx.annotation.Px;

/**
 * Callback that receives a size in pixels.
 */
public interface g_2 {
    void a(@Px final int px);
}
