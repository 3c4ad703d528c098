/*
 * Collects static helpers for text, screen sizes, bitmaps and gallery storage in one singleton
 * object. The string helpers split, join, case-convert, match email addresses and format numbers.
 * The image helpers open a file or content URI, decode it downsampled, read its EXIF orientation
 * and time, and scale, crop or JPEG-encode bitmaps. The three store functions pass the full
 * encoded bytes and a preview of at most 640 pixels per side to insertImage, which writes to the
 * external MediaStore table first, falls back to the internal one, and then adds two thumbnail
 * rows. Two fields hold state across calls: an email pattern compiled on first use, and a flag
 * that switches formatDouble to manual formatting once String.format has thrown.
 */
package com.seldezo.platform

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.WindowManager
import app.collections.BackgroundTask
import app.collections.ByteStream
import app.collections.ItemList
import app.collections.LongValue
import com.drew.imaging.ImageMetadataReader
import com.drew.metadata.exif.ExifDirectoryBase
import com.seldezo.client.core.Logger
import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.ui.SeldezoBase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.regex.Pattern

object Strings {
    /**
     * Becomes true the first time String.format throws and is never reset. After that,
     * formatDouble always uses its manual fallback for non-negative decimal places.
     */
    private var formatFailed = false
    /**
     * Null until the first isEmailAddress call with a non-empty string. From then on the compiled
     * pattern is reused.
     */
    private var emailPattern: Pattern? = null

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean {
        // Only null and zero length count as empty, so a string of spaces is not empty.
        return str == null || str.length == 0
    }

    @JvmStatic
    fun nullIfEmpty(str: CharSequence?): CharSequence? {
        // Turns "" into null and returns null and non-empty input unchanged, so callers can treat
        // both kinds of absent text the same way.
        return if (str != null && str.length == 0) null else str
    }

    @JvmStatic
    fun lowerCase(str: CharSequence?): String? {
        if (str == null) {
            return null
        }
        val arrayOfChar = CharArray(str.length)
        for (i in 0 until str.length) {
            // Each char is mapped through upper case and then lower case, one char at a time with
            // no locale. The result therefore always has the same length as the input.
            arrayOfChar[i] = Character.toLowerCase(Character.toUpperCase(str.get(i)))
        }
        return String(arrayOfChar)
    }

    @JvmStatic
    fun upperCase(str: CharSequence?): String? {
        if (str == null) {
            return null
        }
        val arrayOfChar = CharArray(str.length)
        for (i in 0 until str.length) {
            // Mapping one char at a time never expands a char into several, so the output length
            // equals the input length.
            arrayOfChar[i] = Character.toUpperCase(str.get(i))
        }
        return String(arrayOfChar)
    }

    @JvmStatic
    fun join(list: ItemList?, separator: String): String {
        val localStringBuilder = StringBuilder()
        for (i in 0 until list!!.size) {
            if (localStringBuilder.length != 0) {
                localStringBuilder.append(separator)
            }
            localStringBuilder.append(list.get(i) as String)
        }
        return localStringBuilder.toString()
    }

    @JvmStatic
    fun splitToList(str: String?, separator: String): ItemList? {
        var localObjectList: ItemList? = null
        if (str == null) return null
        var start = 0
        var end = str.indexOf(separator)
        // indexOf returns -1 once no separator is left, which is below start and ends the loop.
        while (end >= start) {
            if (end > start) {
                if (localObjectList == null) {
                    // The list is created only when the first non-empty piece is found, which is
                    // why an input with no pieces returns null.
                    localObjectList = ObjectList()
                }
                localObjectList!!.add(str.substring(start, end))
            }
            start = separator.length + end
            end = str.indexOf(separator, start)
        }
        // Text after the last separator becomes the final piece, but only if it is non-empty.
        if (start < str.length) {
            if (localObjectList == null) {
                localObjectList = ObjectList()
            }
            localObjectList!!.add(str.substring(start))
        }
        return localObjectList
    }

    @JvmStatic
    fun isEmailAddress(str: String?): Boolean {
        if (str != null && !isEmpty(str)) {
            var localPattern = emailPattern
            if (localPattern == null) {
                localPattern = Pattern.compile("[a-zA-Z0-9+._\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
                emailPattern = localPattern
            }
            if (localPattern!!.matcher(str).matches()) return true
        }
        return false
    }

    @JvmStatic
    fun joinNonEmpty(strings: Array<String?>?, separator: String): String? {
        var result: String? = null
        if (strings != null && strings.size != 0) {
            var builder: StringBuilder? = null
            for (str in strings) {
                if (!isEmpty(str)) {
                    if (builder == null) {
                        builder = StringBuilder(str!!)
                    } else {
                        builder.append(separator)
                        builder.append(str)
                    }
                }
            }
            if (builder != null) {
                result = builder.toString()
            }
        }
        return result
    }

    @JvmStatic
    fun lowerCaseUs(str: String?): String? {
        if (str != null) {
            // A fixed Locale.US keeps the result the same whatever the device locale is.
            return str.lowercase(Locale.US)
        }
        return null
    }

    @JvmStatic
    fun getOrientedHeight(context: Context?): Int {
        if (context != null) {
            val configuration = context.getResources().getConfiguration()
            val winManager = context.getSystemService("window") as WindowManager?
            if (configuration != null && winManager != null) {
                val display = winManager.getDefaultDisplay()
                if (display != null) {
                    return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Math.min(display.width, display.height)
                    } else {
                        Math.max(display.width, display.height)
                    }
                }
            }
        }
        return 0
    }

    @JvmStatic
    fun getOrientedWidth(context: Context?): Int {
        if (context != null) {
            val configuration = context.getResources().getConfiguration()
            val winManager = context.getSystemService("window") as WindowManager?
            if (configuration != null && winManager != null) {
                val display = winManager.getDefaultDisplay()
                if (display != null) {
                    return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Math.max(display.width, display.height)
                    } else {
                        Math.min(display.width, display.height)
                    }
                }
            }
        }
        return 0
    }

    @JvmStatic
    fun split(str: String, separator: String): Array<String?>? {
        var arrayOfString: Array<String?>? = null
        var index = 0
        var start = 0
        var end = str.indexOf(separator)
        var count = 0
        while (true) {
            // end dropping below start means indexOf returned -1, so the counting pass is over.
            if (end < start) {
                // Text after the last separator counts as one more piece.
                if (start < str.length) ++count
                if (count != 0) {
                    arrayOfString = arrayOfNulls(count)
                    index = 0
                    start = 0
                    end = str.indexOf(separator)
                    while (end >= start) {
                        // The fill pass repeats the counting pass's rules exactly, so index never
                        // exceeds the counted size.
                        if (end > start) arrayOfString!![index++] = str.substring(start, end)
                        start = separator.length + end
                        end = str.indexOf(separator, start)
                    }
                    // index now points at the last slot, which is reserved for the trailing text.
                    if (start < str.length) arrayOfString!![index] = str.substring(start)
                }
                return arrayOfString
            }
            if (end > start) ++count
            start = separator.length + end
            end = str.indexOf(separator, start)
        }
    }

    @JvmStatic
    fun sameStrings(i: Array<String?>?, j: Array<String?>?): Boolean {
        val iSize = if (i == null) 0 else i.size
        val jSize = if (j == null) 0 else j.size
        if (iSize == 0 && iSize == jSize) return true
        if (iSize != jSize) return false
        var index = 0
        while (index < iSize) {
            val str1 = i!![index] ?: ""
            val str2 = j!![index] ?: ""
            if (str1 != str2) return false
            ++index
        }
        return true
    }

    @JvmStatic
    fun cropToSquare(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val width: Int
        val height: Int
        val bmp: Bitmap = bitmap
        width = bmp.width
        height = bmp.height
        if (width > height) {
            return Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height)
        } else if (height > width) {
            return Bitmap.createBitmap(bmp, 0, (height - width) / 2, width, width)
        }
        return bmp
    }

    @JvmStatic
    fun scaleDown(bitmap: Bitmap?, maxSize: Int, filter: Boolean): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || maxSize <= 0) {
            return null
        }

        try {
            val inBmp: Bitmap = bitmap
            val w = inBmp.width
            val h = inBmp.height
            val scale = maxSize.toFloat() / Math.max(w, h).toFloat()
            val width = (w * scale + 0.5f).toInt()
            val height = (h * scale + 0.5f).toInt()
            // An image already within maxSize is enlarged only when filter is set and both sides
            // change, so 100x50 with maxSize 200 becomes 200x100. Otherwise the input instance is
            // returned.
            if (w <= maxSize && h <= maxSize) {
                return if (filter && w != width && h != height) {
                    Bitmap.createScaledBitmap(inBmp, width, height, true)
                } else {
                    inBmp
                }
            }

            var resBmp: Bitmap? = null
            // Targets of 180 or less are first scaled through an intermediate at twice the size.
            // Larger targets are scaled in one step.
            var singlePass = maxSize > 180
            while (true) {
                // Without a single pass the image is first scaled to twice the target size
                val midBmp: Bitmap? = try {
                    (if (singlePass) null else Bitmap.createScaledBitmap(inBmp, width * 2, height * 2, true)) ?: inBmp
                } catch (err: OutOfMemoryError) {
                    null
                }

                // midBmp is null only when creating the intermediate ran out of memory. In that
                // case nothing is attempted this round.
                if (midBmp != null) {
                    try {
                        resBmp = Bitmap.createScaledBitmap(midBmp, width, height, true)
                    } catch (err: OutOfMemoryError) {
                    }
                }

                if (resBmp == null) {
                    Logger.logWarning("(IMAGE) Out of memory while scaling (single pass: " + singlePass + ")")
                }
                // The intermediate is recycled only when it is a newly made bitmap that is not
                // being returned. The caller's input is never recycled here.
                if (midBmp != null && midBmp !== inBmp && midBmp !== resBmp) {
                    midBmp.recycle()
                }
                if (resBmp != null) {
                    return resBmp
                }
                // After a failed two-step attempt, one direct attempt follows. A failed direct
                // attempt ends the loop, and the method returns null.
                if (singlePass) {
                    break
                }
                singlePass = true
            }
        } catch (err: Throwable) {
        }

        // Any other throwable raised while scaling also ends here with null.
        return null
    }

    @JvmStatic
    fun loadDownscaledBitmap(uri: Uri?, maxSize: Int): Bitmap? {
        var retries = 0
        var downsample = 1
        var optBmp: Bitmap? = null
        var w = 0
        var h = 0
        var iStream: InputStream? = null
        try {
            iStream = openInputStream(uri)
            var opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            // The bounds pass reads only the header to fill outWidth and outHeight. Its stream is
            // closed because the real decode needs a fresh one.
            BitmapFactory.decodeStream(SkippingInputStream(iStream), null, opts)
            closeQuietly(iStream)

            w = opts.outWidth
            h = opts.outHeight

            // The sample size doubles while both sides still exceed maxSize. For 4000x3000 with
            // maxSize 640 it stops at 8, requesting about 500x375.
            while (w / downsample > maxSize && h / downsample > maxSize) {
                downsample *= 2
            }

            opts = BitmapFactory.Options()
            opts.inSampleSize = downsample
            opts.inDither = true
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888

            // Cleared so that the catch block cannot close the already-closed bounds stream again.
            iStream = null
            while (retries < 3 && optBmp == null) {
                iStream = openInputStream(uri)
                if (retries > 0) {
                    BackgroundTask.sleepQuietly(100)
                }
                optBmp = BitmapFactory.decodeStream(iStream, null, opts)
                if (optBmp == null) {
                    closeQuietly(iStream)
                    iStream = null
                }
                ++retries
            }

            if (optBmp == null) {
                // Thrown on purpose so that a decode failure reaches the shared log-and-close path
                // in the catch block.
                throw Exception("failed to decode")
            }
            Logger.logInfo("Loaded downscaled image x$downsample from ${w}x$h to ${optBmp.width}x${optBmp.height}, retries: $retries")
            closeQuietly(iStream)
            return optBmp
        } catch (ex: Throwable) {
            try {
                Logger.logError("Failed to load downscaled image x$downsample from ${w}x$h", ex)
            } finally {
                closeQuietly(iStream)
            }
        }
        return null
    }

    @JvmStatic
    fun getExifMatrix(uri: Uri?, timeValue: LongValue?): Matrix? {
        if (uri == null) return null

        var matrix: Matrix? = null
        var dir: ExifDirectoryBase?
        var stream: InputStream? = null

        try {
            stream = openInputStream(uri)
            val path = uri.path
            if (timeValue != null) {
                if ("file" == uri.scheme && path != null) {
                    // File.lastModified returns 0 for a missing file, which leaves the EXIF date
                    // path open.
                    timeValue.setValue(File(path).lastModified())
                }
            }

            // The early returns still run the finally block, so the stream is closed on every
            // path.
            val metadata = ImageMetadataReader.readMetadata(stream) ?: return null
            dir = metadata.getFirstDirectoryOfType(ExifDirectoryBase::class.java)
            if (dir == null) return null

            if (dir.containsTag(ExifDirectoryBase.TAG_ORIENTATION)) {
                val i = dir.getInt(ExifDirectoryBase.TAG_ORIENTATION)
                Logger.logInfo("(IMAGE) EXIF orientation tag: $i")
                if (i in 2..8) {
                    matrix = Matrix()
                    // Rotation is set first and the horizontal mirror is post-applied. So 4, 5 and
                    // 7 each mean a rotation followed by a flip, and 2 is a flip alone.
                    when (i) {
                        2 -> matrix.setScale(-1.0f, 1.0f)
                        3 -> matrix.setRotate(180.0f)
                        4 -> {
                            matrix.setRotate(180.0f)
                            matrix.postScale(-1.0f, 1.0f)
                        }
                        5 -> {
                            matrix.setRotate(90.0f)
                            matrix.postScale(-1.0f, 1.0f)
                        }
                        6 -> matrix.setRotate(90.0f)
                        7 -> {
                            matrix.setRotate(-90.0f)
                            matrix.postScale(-1.0f, 1.0f)
                        }
                        8 -> matrix.setRotate(-90.0f)
                    }
                }
            }

            if (timeValue != null) {
                if (timeValue.getValue() == 0L) {
                    if (dir.containsTag(ExifDirectoryBase.TAG_DATETIME_ORIGINAL)) {
                        // DATETIME is used only when DATETIME_ORIGINAL is present but getDate
                        // returns null for it. An image without DATETIME_ORIGINAL gets no EXIF
                        // time at all.
                        val date = dir.getDate(ExifDirectoryBase.TAG_DATETIME_ORIGINAL) ?: if (
                                dir.containsTag(ExifDirectoryBase.TAG_DATETIME)) {
                            dir.getDate(ExifDirectoryBase.TAG_DATETIME)
                        } else null
                        if (date != null) {
                            // 34858 is the EXIF time zone offset tag, the camera clock's hours
                            // ahead of UTC. The date was read as UTC, so the offset is taken off.
                            if (dir.containsTag(34858)) {
                                val zoneBytes = dir.getByteArray(34858)
                                if (zoneBytes != null && zoneBytes.size > 1) {
                                    // Reads a signed 16-bit little-endian value from the first two
                                    // bytes. Bytes {0xFE, 0xFF} give -2, so two hours are added to
                                    // the time.
                                    val offset: Short = ((zoneBytes[1].toInt() and 0xFF) shl 8 or (zoneBytes[0].toInt() and 0xFF)).toShort()
                                    date.time = date.time - offset * 3600000L
                                }
                            }
                            timeValue.setValue(date.time)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Errors are logged and the method returns whatever matrix was already built. A
            // failure while reading the date therefore still keeps the orientation.
            ServiceLocator.getFileStore().logError("Failed to read image exit data", t)
        } finally {
            closeQuietly(stream)
        }

        return matrix
    }

    @JvmStatic
    fun readRange(reader: ByteArrayInputStream?, dest: ByteArray, offset: Int, count: Int): Boolean {
        if (reader == null || offset < 0 || count < 1) return false

        reader.skip(offset.toLong())
        reader.read(dest, 0, count)

        return true
    }

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int {
        // max is checked first, so when min > max the result is max. For example, clamp(5, 10, 3)
        // gives 3.
        if (value > max) return max
        return if (value < min) min else value
    }

    // Scales the image so its shorter side is [size] with the longer side capped at twice [size],
    // and returns the longer of the two scaled sides
    @JvmStatic
    fun computeScaledSize(width: Int, height: Int, size: Int): Int {
        // Worked example: 1000x4000 with size 100 gives a scaled height of 400, which is over the
        // limit of 200. The width then becomes 1000*200/4000 = 50 and the method returns 200.
        if (width > 0 && height > 0) {
            var scaledWidth: Int
            var scaledHeight: Int
            if (width <= height) {
                scaledWidth = size
                scaledHeight = (size * height.toDouble() / width.toDouble()).toInt()
                val limit = size * 2
                if (scaledHeight > limit) {
                    scaledWidth = (width.toDouble() * limit / height.toDouble()).toInt()
                    scaledHeight = limit
                }
            } else {
                scaledWidth = (size * width.toDouble() / height.toDouble()).toInt()
                scaledHeight = size
                val limit = size * 2
                if (scaledWidth > limit) {
                    scaledHeight = (height.toDouble() * limit / width.toDouble()).toInt()
                    scaledWidth = limit
                }
            }
            return if (scaledWidth <= scaledHeight) scaledHeight else scaledWidth
        }
        // A zero or negative width or height gives 0.
        return 0
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            // Errors from close are swallowed, so callers can use this in finally blocks without
            // masking an earlier exception.
            closeable.close()
        } catch (ex: Exception) {
        }
    }

    @JvmStatic
    fun compressToJpeg(bitmap: Bitmap?, maxBytes: Int): ByteArray? {
        if (bitmap != null) {
            if (maxBytes >= 1024) {
                try {
                    var qty = 105
                    val os = ByteArrayOutputStream(1024)
                    do {
                        qty -= 5
                        // reset reuses the same buffer, so only the latest attempt's bytes remain.
                        os.reset()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, qty, os)
                    } while (os.size() > maxBytes && qty > 10)
                    Logger.logInfo("(IMAGE) Compressed jpeg " + bitmap.width + "x" + bitmap.height + " to " + os.size() + " bytes with quality " + qty)
                    return os.toByteArray()
                } catch (ex: OutOfMemoryError) {
                    ServiceLocator.getFileStore().logError("(IMAGE) Ran out of memory when encoding bitmap as JPEG", null)
                }
            }
        }

        return null
    }

    @JvmStatic
    fun bytesToDrawable(bytes: ByteArray?): BitmapDrawable? {
        var drawable: BitmapDrawable? = null
        if (bytes != null && bytes.size != 0) {
            val stream = ByteArrayInputStream(bytes)
            try {
                drawable = BitmapDrawable(SeldezoBase.getInstance().resources, stream)
            } catch (ex: Exception) {
            }

            closeQuietly(stream)
        }

        return drawable
    }

    @JvmStatic
    fun isExternalStorageAvailable(): Boolean {
        try {
            val s = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED != s) {
                return false
            }
            val dir = Environment.getExternalStorageDirectory()
            if (dir != null) {
                if (dir.exists()) {
                    return PermissionHelper.hasWriteStorage()
                }
            }
        } catch (t: Throwable) {
        }
        return false
    }

    @JvmStatic
    fun stackTraceToString(ex: Throwable): String {
        val writer = StringWriter()
        writer.write(ex.toString())
        writer.write("\n")
        val print = PrintWriter(writer)
        ex.printStackTrace(print)
        print.flush()
        return writer.toString()
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri?): InputStream? {
        if (uri != null) {
            if ("file" == uri.getScheme()) {
                val filePath = uri.getPath() ?: return null
                return FileInputStream(filePath)
            } else {
                return SeldezoBase.getInstance().contentResolver.openInputStream(uri)
            }
        }
        return null
    }

    @JvmStatic
    fun formatDouble(number: Double, decimalPlaces: Int): String {
        return if (decimalPlaces >= 0) {
            if (!formatFailed) {
                try {
                    return String.format(Locale.US, "%." + decimalPlaces.toString() + "f", number)
                } catch (t: Throwable) {
                    formatFailed = true
                }
            }
            var num = number
            val numStr = if (num < 0.0) "-" else ""
            if (num < 0.0) {
                num = -num
            }
            // The sign is taken off first so the integer and fraction parts are built from the
            // absolute value.
            var total = numStr + num.toInt().toString()
            if (decimalPlaces > 0) {
                total = "$total."
                var last = num - num.toInt()
                for (i in 0 until decimalPlaces) {
                    last *= 10
                }
                // Left padding keeps the leading zeros of the fraction. For 7.03125 with 3 places
                // the fraction becomes 31.25, truncates to 31, and is padded to "031", giving
                // "7.031".
                total = "$total${last.toInt().toString().padStart(decimalPlaces, '0')}"
            }
            total
        } else number.toString()
    }

    @JvmStatic
    fun formatCompactCount(count: Int): String {
        if (count < 1000) {
            return count.toString()
        } else if (count < 1000000) {
            val k = count / 1000
            var res = k.toString() + "K"
            if (count - k * 1000 != 0) {
                res += "+"
            }
            return res
        } else {
            val k = count / 1000000
            var res = k.toString() + "M"
            if (count - k * 1000000 != 0) {
                res += "+"
            }
            return res
        }
    }

    @JvmStatic
    fun storeImageFromUri(context: Context?, sourceUri: Uri?, mimeType: String?, takenAt: Long): String? {
        var destUri: String? = null

        if (context == null || sourceUri == null || mimeType == null) return null

        var stream: InputStream? = null
        try {
            stream = openInputStream(sourceUri)
            // The buffer size comes from available(), and one read must fill it exactly, otherwise
            // nothing is stored.
            val bytes = stream!!.available()
            if (bytes < 1) {
                return null
            }

            val buffer = ByteArray(bytes)
            if (stream.read(buffer) != bytes) {
                return null
            }

            val bitmap = loadDownscaledBitmap(sourceUri, 640)
            destUri = insertImage(context, buffer, bitmap, mimeType, takenAt)
            bitmap?.recycle()
        } catch (err: IOException) {
            return null
        } finally {
            closeQuietly(stream)
        }

        return destUri
    }

    @JvmStatic
    fun storeImageFile(context: Context?, sourceFile: String?, mimeType: String?, takenAt: Long): String? {
        if (context == null || sourceFile == null || mimeType == null) return null

        val stream: ByteStream = FileStream(sourceFile, 0)
        if (!stream.isOpen()) {
            return null
        }

        val bytes = stream.length()
        if (bytes < 1) {
            stream.close()
            return null
        }

        val buffer = ByteArray(bytes)
        val read = stream.read(buffer, 0, buffer.size)
        stream.close()
        if (read != bytes) {
            return null
        }

        val bitmap = loadBitmapFromPath(sourceFile)
        val destUri = insertImage(context, buffer, bitmap, mimeType, takenAt)
        bitmap?.recycle()

        return destUri
    }

    @JvmStatic
    fun storeBitmap(context: Context?, bitmap: Bitmap?, takenAt: Long): String? {
        if (context == null || bitmap == null) return null

        val jpeg = compressToJpeg(bitmap, Integer.MAX_VALUE)
        if (jpeg == null) return null

        val smallBitmap = scaleDown(bitmap, 640, false)
        val destUri = insertImage(context, jpeg, smallBitmap, "image/jpeg", takenAt)
        if (smallBitmap !== bitmap) {
            smallBitmap?.recycle()
        }

        return destUri
    }

    /**
     * Turns the path into a file URI so decoding shares loadDownscaledBitmap's sample-size and
     * retry logic at 640 pixels.
     */
    private fun loadBitmapFromPath(filePath: String?): Bitmap? {
        if (filePath == null) return null

        val fileUri = Uri.fromFile(File(filePath))
        return if (fileUri != null) {
            loadDownscaledBitmap(fileUri, 640)
        } else {
            null
        }
    }

    /**
     * Tries the external images table first and the internal one only if that insert fails. When a
     * preview bitmap is given, it adds a kind 1 thumbnail at the preview's size and a kind 3
     * thumbnail at 50x50. Returns the new image URI as a string, or null.
     */
    private fun insertImage(context: Context, bytes: ByteArray?, bitmap: Bitmap?, mimeType: String?, takenAt: Long): String? {
        var result: String? = null

        val resolver = context.contentResolver
        if (resolver != null && bytes != null && bytes.size != 0 && !isEmpty(mimeType)) {
            val data = ContentValues()
            data.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            data.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            if (takenAt > 0) {
                data.put(MediaStore.Images.Media.DATE_TAKEN, takenAt)
            }
            ServiceLocator.getFileStore().logInfo("(GALLERY) Storing to external")
            var baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            var imageUri: Uri? = insertImageBytes(baseUri, resolver, bytes, mimeType, takenAt)
            if (imageUri == null) {
                ServiceLocator.getFileStore().logInfo("(GALLERY) Storing to internal")
                baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                imageUri = insertImageBytes(baseUri, resolver, bytes, mimeType, takenAt)
            }

            if (imageUri != null) {
                if (bitmap != null) {
                    // parseId reads the numeric row id from the end of the inserted URI, which
                    // links the thumbnails to the image.
                    val id = ContentUris.parseId(imageUri)
                    // Kinds 1 and 3 match MediaStore's MINI_KIND and MICRO_KIND. Thumbnails go to
                    // the same table family as the image through baseUri.
                    saveThumbnail(resolver, baseUri, bitmap, id, bitmap.getWidth().toFloat(), bitmap.getHeight().toFloat(), 1)
                    saveThumbnail(resolver, baseUri, bitmap, id, 50f, 50f, 3)
                }

                result = imageUri.toString()
            }
        }

        return result
    }

    @SuppressLint("InlinedApi")
    private fun insertImageBytes(baseUri: Uri, resolver: ContentResolver, bytes: ByteArray?, mimeType: String?, takenAt: Long): Uri? {
        var result: Uri? = null

        val data = ContentValues()
        data.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        data.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (takenAt > 0) {
            data.put(MediaStore.Images.Media.DATE_TAKEN, takenAt)
        }
        try {
            result = resolver.insert(baseUri, data)
        } catch (err: Throwable) {
            ServiceLocator.getFileStore().logError("(GALLERY) Failed to insert", err)
            return null
        }
        if (result == null) {
            ServiceLocator.getFileStore().logError("(GALLERY) Failed to insert", null)
            return null
        }

        var stream: OutputStream? = null
        try {
            stream = resolver.openOutputStream(result)
        } catch (err: Throwable) {
            ServiceLocator.getFileStore().logError("(GALLERY) Failed to store", err)

            try {
                // A failed cleanup delete is ignored, and the method still returns null.
                resolver.delete(result, null, null)
            } catch (ex: Throwable) {
            }

            return null
        }

        if (stream == null) {
            ServiceLocator.getFileStore().logError("(GALLERY) Failed to store", null)

            try {
                resolver.delete(result, null, null)
            } catch (ex: Throwable) {
            }

            return null
        }

        try {
            // insertImage has already checked that bytes is non-null and non-empty.
            stream.write(bytes!!)
        } catch (ex: Throwable) {
            ServiceLocator.getFileStore().logError("(GALLERY) Failed to store", ex)
            closeQuietly(stream)
            try {
                resolver.delete(result, null, null)
            } catch (err: Throwable) {
            }
            return null
        }

        // Closed only after a successful write, and close errors are swallowed, so the row URI is
        // still returned.
        closeQuietly(stream)

        return result
    }

    /**
     * Scales the bitmap through a matrix to width x height. For kind 1 the factors are 1, and
     * Bitmap.createBitmap may then return the source itself, so thumbnails are recycled only when
     * they are a different instance.
     */
    private fun saveThumbnail(resolver: ContentResolver, baseUri: Uri, bitmap: Bitmap, imageId: Long, width: Float, height: Float, kind: Int): Boolean {
        var success = false

        val matrix = Matrix()
        matrix.setScale(width / bitmap.getWidth(), height / bitmap.getHeight())
        val thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
        val data = ContentValues(4)
        data.put(MediaStore.Images.Thumbnails.KIND, kind)
        // The Long row id is narrowed to Int for the IMAGE_ID column.
        data.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId.toInt())
        data.put(MediaStore.Images.Thumbnails.HEIGHT, thumbnail.height)
        data.put(MediaStore.Images.Thumbnails.WIDTH, thumbnail.width)
        // Picks the internal thumbnail table when the image went to the internal table, otherwise
        // the external one.
        val thumbUri = if (baseUri == MediaStore.Images.Media.INTERNAL_CONTENT_URI) MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI else MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
        val entry = resolver.insert(thumbUri, data)
        if (entry == null) {
            ServiceLocator.getFileStore().logError("Failed to save a thumbnail", null)
            if (bitmap !== thumbnail) {
                thumbnail.recycle()
            }

            return false
        }

        var stream: OutputStream? = null
        try {
            stream = resolver.openOutputStream(entry)
            if (stream != null) {
                // success is set once the stream opens and compress returns, without checking
                // compress's own result.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                ServiceLocator.getFileStore().logError("Saved a thumbnail", null)
                success = true
            }
        } catch (ex: Throwable) {
        }

        if (bitmap !== thumbnail) {
            thumbnail.recycle()
        }

        // The stream is closed after the thumbnail is recycled, because the JPEG bytes were
        // already written to it.
        closeQuietly(stream)

        return success
    }
}
