/*
 * Contract for a holder that receives a picked image as a Uri and can be reset.
 */
package com.seldezo.ui;

import android.net.Uri;

public interface ImagePickCallback {
  void clear();
  
  CharSequence getDescription();
  
  String getUrl();
  
  void setImage(Uri paramUri);
}
