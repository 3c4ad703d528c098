package lib.shared.media;

import app.collections.LongValue;

/**
 * Out-value of TextUtils.getExifMatrix for a picked image: the matrix call fills it (for a file
 * URI with the file's modification time) and the picker hands getOrientation() on with the image.
 */
public class ExifData extends LongValue {
    public ExifData() {
    }

    public long getOrientation() {
        return getValue();
    }
}
