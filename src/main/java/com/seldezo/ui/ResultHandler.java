/*
 * Picture listener that, on load, acquires the picture and posts a task through SeldezoBase that
 * runs the owner's callback if one is set and then releases the picture. Acquiring first holds the
 * picture until the posted task ends, and misses are ignored.
 */
package com.seldezo.ui;

import app.picture.cache.PictureListener;
import app.picture.cache.RefCounted;

class ResultHandler implements PictureListener {
    ResultHandler(CrosslinkChooserItem owner) {
        this.owner = owner;
    }

    final CrosslinkChooserItem owner;

    @Override
    public void onPictureLoaded(final Object tag, final int width, final String url, final RefCounted picture) {
        picture.acquire();
        SeldezoBase.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (owner.callback != null)
                    owner.callback.run();
                picture.release();
            }
        });
    }

    @Override
    public void onPictureMiss(Object tag, int width, String url) {
    }
}
