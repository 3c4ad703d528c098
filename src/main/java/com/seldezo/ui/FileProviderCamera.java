package com.seldezo.ui;

import androidx.core.content.FileProvider;

/**
 * FileProvider is a special subclass of ContentProvider that facilitates secure sharing of files associated with an app by creating a Uri for a file instead of a file:/// Uri.
 */
public class FileProviderCamera extends FileProvider {
}
