package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldezo.platform.AppServices;
import com.seldezo.platform.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.beltator.R;

/**
 * View, text and window helpers of the screens: dimensions, list adapters, styled texts, dialog
 * and window set-up, assets, system settings screens.
 */
public class ListUtils {
    protected ListUtils() {
    }

    private static Context app() {
        return SeldezoBase.getInstance();
    }

    private static Resources res() {
        return app().getResources();
    }

    // ---------------------------------------------------------------- dimensions

    public static int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static int dimen(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return getDimensionPixelSize(id);
    }

    /** The screen's size and density, which the session keeps as its display info. */
    public static Object getWindowState() {
        return res().getDisplayMetrics();
    }

    public static boolean isTablet() {
        return (res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape() {
        return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, tv, true)) {
            return tv.resourceId != 0 ? context.getResources().getColor(tv.resourceId) : tv.data;
        }
        return 0;
    }

    public static int getThemeDimension(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    // ---------------------------------------------------------------- layout

    private static void setWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        view.setLayoutParams(lp);
    }

    /** Gives the view a fixed width (a button block as wide as the profile picture). */
    public static void setLayoutWidth(View view, int width) {
        setWidth(view, width);
    }

    public static void applyWidth(View view, int width) {
        setWidth(view, width);
    }

    public static void setMaxWidth(View view, int width) {
        if (view instanceof TextView) {
            ((TextView) view).setMaxWidth(width);
        } else {
            setWidth(view, width);
        }
    }

    public static void setButtonSize(View view, int width) {
        setWidth(view, width);
    }

    public static void setIconSize(View view, int width) {
        setWidth(view, width);
    }

    public static void setMinHeight(View view, int height) {
        if (view != null) {
            view.setMinimumHeight(height);
        }
    }

    /**
     * Pads the view left and right so that its content is at most width wide and centered on the
     * screen.
     */
    public static void applyPadding(View view, int width) {
        if (view == null) {
            return;
        }
        int screen = res().getDisplayMetrics().widthPixels;
        int side = Math.max(0, (screen - width) / 2);
        view.setPadding(side, view.getPaddingTop(), side, view.getPaddingBottom());
    }

    public static void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static boolean isPointInView(int x, int y, View view, int slop) {
        if (view == null) {
            return false;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return x >= loc[0] - slop && x < loc[0] + view.getWidth() + slop
                && y >= loc[1] - slop && y < loc[1] + view.getHeight() + slop;
    }

    /**
     * The rectangle (left, top, right, bottom in view coordinates) that the image of an ImageView
     * takes after scaling, or null without an image.
     */
    public static int[] getImageDisplayRect(ImageView view) {
        if (view == null) {
            return null;
        }
        Drawable d = view.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        float[] values = new float[9];
        Matrix m = view.getImageMatrix();
        m.getValues(values);
        float left = values[Matrix.MTRANS_X] + view.getPaddingLeft();
        float top = values[Matrix.MTRANS_Y] + view.getPaddingTop();
        float width = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float height = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        return new int[] {Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height)};
    }

    /** The activity a view belongs to, through any context wrappers. */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context c = view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Drops the listeners and drawables of a view tree that is thrown away. */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                releaseView(g.getChildAt(i));
            }
        }
        if (view instanceof AdapterView) {
            if (!(view instanceof Spinner)) { // a Spinner takes no item click listener, not even null
                ((AdapterView<?>) view).setOnItemClickListener(null);
            }
            ((AdapterView<?>) view).setOnItemLongClickListener(null);
        } else {
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }
        view.setOnTouchListener(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /** Releases the views of a finishing activity. */
    public static void releaseActivityViews(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null) {
                releaseView(decor);
            }
        }
    }

    // ---------------------------------------------------------------- lists

    /** The adapter of a list, looking through the header/footer wrapper. */
    public static ContactListAdapter getItemAdapter(AdapterView<?> list) {
        if (list == null) {
            return null;
        }
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return (a instanceof ContactListAdapter) ? (ContactListAdapter) a : null;
    }

    public static ContactListItemView getListItem(AdapterView<?> list, int position) {
        ContactListAdapter adapter = getItemAdapter(list);
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        Object item = adapter.getItem(position);
        return (item instanceof ContactListItemView) ? (ContactListItemView) item : null;
    }

    /** The contact of the list row at position, or null for rows without one. */
    @SuppressWarnings("unchecked")
    public static <T> T getContact(AdapterView<?> list, int position) {
        ContactListItemView item = getListItem(list, position);
        return (item != null) ? (T) item.contact : null;
    }

    public static <T> int binarySearch(Comparator<? super T> comparator, List<T> list, T key) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = comparator.compare(list.get(mid), key);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    public static MenuItem findMenuItem(Menu menu, int id) {
        return (menu != null) ? menu.findItem(id) : null;
    }

    // ---------------------------------------------------------------- texts

    public static String getText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    public static String getEditText(TextView view) {
        if (view == null || view.getText() == null) {
            return null;
        }
        String s = view.getText().toString().trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Replaces the first placeholder in text with value shown in the text appearance style
     * (a link style, for example).
     */
    public static CharSequence formatHighlightedText(CharSequence text, String placeholder, CharSequence value, int style) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        String s = text.toString();
        int ix = (placeholder != null) ? s.indexOf(placeholder) : -1;
        CharSequence v = (value != null) ? value : "";
        if (ix < 0) {
            // No placeholder: the whole text is the value to highlight, where it occurs.
            ix = (value != null && value.length() > 0) ? s.indexOf(value.toString()) : -1;
            if (ix >= 0) {
                sb.setSpan(new TextAppearanceSpan(app(), style), ix, ix + v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return sb;
        }
        sb.replace(ix, ix + placeholder.length(), v);
        sb.setSpan(new TextAppearanceSpan(app(), style), ix, ix + v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static CharSequence replaceStyled(CharSequence text, String placeholder, CharSequence value, int style) {
        return formatHighlightedText(text, placeholder, value, style);
    }

    public static CharSequence formatLinkText(CharSequence text, String placeholder, CharSequence value, int style) {
        return formatHighlightedText(text, placeholder, value, style);
    }

    /**
     * A title with a second, secondary line (smaller and in the secondary text color of the view's
     * theme).
     */
    public static CharSequence formatTwoLineText(TextView view, CharSequence title, CharSequence description) {
        int color = (view != null) ? view.getCurrentHintTextColor() : 0;
        return formatTwoLineText(title, description, "\n", 0.85f, color);
    }

    public static CharSequence formatTwoLineText(CharSequence title, CharSequence description, String separator, float relativeSize, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(title != null ? title : "");
        if (description == null || description.length() == 0) {
            return sb;
        }
        if (separator != null) {
            sb.append(separator);
        }
        int start = sb.length();
        sb.append(description);
        if (relativeSize != 1f) {
            sb.setSpan(new RelativeSizeSpan(relativeSize), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != 0) {
            sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** The age of an item in the app's language ("5 minutes ago"), largest unit only. */
    public static String formatRelativeTime(long time, long now) {
        if (time <= 0) {
            return null;
        }
        return ServiceLocator.getFormatter().formatDuration(Math.max(0L, now - time), 1, true, false, false);
    }

    /** Time of day for today's items, the date for older ones. */
    public static String formatTime(long time, long now) {
        if (time <= 0) {
            return "";
        }
        Date d = new Date(time);
        if (DateUtils.isToday(time) || Math.abs(now - time) < DateUtils.HOUR_IN_MILLIS) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(d);
    }

    public static String formatCoordinates(double latitude, double longitude) {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }

    public static String getMapsUrl(double latitude, double longitude) {
        return String.format(Locale.US, "https://maps.google.com/maps?q=%.6f,%.6f", latitude, longitude);
    }

    // ---------------------------------------------------------------- dialogs and windows

    /** Marks the dialog's window as a dialog of the app (the RealWear home button and soft input). */
    public static void setDialogTag(Dialog dialog, boolean adjustResize) {
        if (dialog == null) {
            return;
        }
        Window w = dialog.getWindow();
        if (w != null) {
            if (adjustResize) {
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            setRealWearHomeButton(w);
        }
    }

    public static void applyDialogStyle(Dialog dialog, boolean adjustResize) {
        setDialogTag(dialog, adjustResize);
    }

    /** RealWear headsets close a window with their home button only when the window asks for it. */
    public static void setRealWearHomeButton(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.peekDecorView();
        if (decor != null) {
            decor.setContentDescription("hf_no_number");
        }
    }

    public static int buildWindowFlags(boolean screenOn, boolean keepUnlocked) {
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (screenOn) {
            flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if (keepUnlocked) {
            flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }
        return flags;
    }

    @SuppressLint("WrongConstant")
    public static void setImmersiveMode(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Screen rotations jump instead of animating (camera screens). */
    public static void disableRotationAnimation(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return Build.VERSION.SDK_INT >= 24 && activity != null && activity.isInMultiWindowMode();
    }

    /** Wakes the screen for a while (10 s), as an emergency countdown needs it. */
    @SuppressWarnings("deprecation")
    public static void acquireScreenLock(String tag) {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "seldezo:" + tag);
        lock.setReferenceCounted(false);
        lock.acquire(10000L);
    }

    /** Turns the screen on so that a screen shown over the lock screen can be seen. */
    public static void unlockScreen(String tag) {
        acquireScreenLock(tag);
    }

    // ---------------------------------------------------------------- system

    public static boolean hasSystemFeature(String feature) {
        return app().getPackageManager().hasSystemFeature(feature);
    }

    public static Camera.Parameters getCameraParameters(Camera camera) {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            AppServices.logger().error("(CAMERA) Failed to read the camera parameters", e);
            return null;
        }
    }

    public static boolean copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || text == null) {
            return false;
        }
        try {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            AppServices.logger().error("(UI) No screen for " + intent, e);
            return false;
        }
    }

    /** Starts a screen, logging instead of failing when no app can show it. */
    public static boolean startActivitySafe(Context context, Intent intent) {
        return start(context, intent);
    }

    /** The system's details screen of an app (permissions, notifications, storage). */
    public static boolean openAppSettings(Context context, String packageName) {
        return start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    /** Asks the system to exempt the app from battery optimizations. */
    @SuppressLint("BatteryLife")
    public static void openBehaviorScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
        if (!start(activity, intent)) {
            start(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    /** Opens the system screen that lets the app draw over other apps. */
    public static void openBehaviorDialog(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        start(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    /** The battery warning notification was tapped. */
    public static void onBatteryOptimizationsResult(Activity activity) {
        openBehaviorScreen(activity);
    }

    /** The draw-over-apps warning notification was tapped. */
    public static void onDrawOverlaysResult(Activity activity) {
        openBehaviorDialog(activity);
    }

    // ---------------------------------------------------------------- assets

    /** The whole asset as UTF-8 text, or null when it can't be read. */
    public static String readAsset(String path) {
        return readAssetText(path, -1);
    }

    public static String readAssetText(String path) {
        return readAssetText(path, -1);
    }

    /** At most limit bytes of the asset (all of it for a negative limit) as UTF-8 text. */
    public static String readAssetText(String path, int limit) {
        try (InputStream in = app().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[limit > 0 ? Math.min(limit, 8192) : 8192];
            int total = 0;
            int n;
            while ((n = in.read(buf, 0, limit > 0 ? Math.min(buf.length, limit - total) : buf.length)) > 0) {
                out.write(buf, 0, n);
                total += n;
                if (limit > 0 && total >= limit) {
                    break;
                }
            }
            return out.toString("UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The file picker (FilePickActivity) for the callback, which FilePickActivity takes from
     * EventHub.getPendingEvents (and parks in ActiveStateHolder): callback.getUrl() is the content
     * type, a picked uri goes to setImage and a cancelled pick to clear.
     */
    public static void startFilePick(Context context, ImagePickCallback callback) {
        EventHub.setPendingEvents(callback);
        start(context, new Intent(context, FilePickActivity.class));
    }

    /** The image picker (ImagePickActivity) for the callback; see ListViewHelper.showImagePicker. */
    public static void startImagePick(Context context, ListViewHelper.ImageSourceCallback callback, String existingCameraResult, boolean profileMode) {
        ListViewHelper.showImagePicker(context, callback, existingCameraResult, profileMode);
    }
}
