/*
 * Runs an invisible activity that gets an image for a picker session, either from the camera (the
 * in-app capture activity, or a system or external capture app) or from a gallery app, and hands
 * the decoded bitmap back to that session. onCreate finds the session and calls showSourceMenu,
 * which picks a path from the session's PhotoSource type: it either launches something directly or
 * shows a menu of choices. External camera and gallery launches use request codes 35 and 36, and
 * onActivityResult decodes the result, applies the EXIF matrix and passes the bitmap to the
 * session or to a preview activity. The in-app capture and preview activities report back through
 * onCameraResult instead. The steps share the temporary camera file and URI, the static fromCamera
 * flag and lastGalleryIntent, and finish() removes the CameraResults entries and the temp file.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.seldezo.core.Permissions;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.TextUtils;
import com.seldezo.ui.camera.CameraCaptureActivity;
import com.seldezo.ui.camera.CameraPreviewActivity;
import com.seldezo.ui.camera.results.BitmapCameraResult;
import com.seldezo.ui.camera.results.CameraResultListener;
import com.seldezo.ui.camera.results.CameraResults;

import lib.shared.media.ExifData;
import lib.core.strings.LocalizedStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

/**
 * Registered with CameraResults under cameraResultKey as a CameraResultListener, so the in-app
 * capture and preview activities can call onCameraResult. exitActivity simply finishes.
 */
public class ImagePickActivity extends SeldezoActivityBase implements
        CameraResultListener,
        ActivityExitListener {
    /**
     * Read from the "profileMode" extra and forwarded as the "profilePicture" extra to both the
     * capture and the preview activity.
     */
    private boolean profileMode;
    /**
     * Read from the "profileOnly" extra and forwarded unchanged to the capture activity only.
     */
    private boolean profileOnly;

    /**
     * Set to true on every camera launch path and to false once a gallery URI arrives.
     * processPickedImage passes it to onImagePicked and uses it to choose its error message.
     * Because it is static, one value is shared by all instances and outlives any single activity.
     */
    public static boolean fromCamera = true;

    /**
     * The intent is recorded only after startActivityForResult returns without throwing, so
     * lastGalleryIntent only holds an intent that launched at least once. If the launch fails, the
     * session shows the generic error and the activity ends.
     */
    void startGalleryIntent(Intent intent) {
        try {
            startActivityForResult(intent, 36);
            lastGalleryIntent = intent;
        }
        catch (Throwable e) {
            AppServices.getLogger().warn("(IMAGES) Failed to start gallery intent");
            pickerSession.showError(AppServices.getStrings().get("send_picture_unknown_error"));
            finish();
        }
    }

    /**
     * Checks that the activity is alive before it fetches the strings, so no dialog is built for a
     * destroyed activity.
     */
    private void showCameraPermissionError() {
        if (!isActivityAlive())
            return;
        LocalizedStrings strings = AppServices.getStrings();
        showPermissionError(strings.get("camera_permission_error"), strings.get("camera_permission_error_info"));
    }

    private void showStoragePermissionError() {
        if (!isActivityAlive())
            return;
        LocalizedStrings strings = AppServices.getStrings();
        showPermissionError(strings.get("storage_permission_error"), strings.get("storage_permission_error_info"));
    }

    /**
     * Skipped while finishing. Any open dialog or menu is closed first so only this dialog
     * remains. finish is passed to the builder as its callback, and the buttons are added after
     * create and before show. Styling is applied to dlg.dialog only after show().
     */
    @SuppressLint("InflateParams")
    private void showPermissionError(String title, String message) {
        if (!isActivityAlive() || isFinishing())
            return;
        closeDialogAndMenu();
        LocalizedStrings strings = AppServices.getStrings();
        DialogBuilder dlg = new DialogBuilder(true, true, true, this::finish);
        dlg.message = message;
        AlertDialog dialog = dlg.dialog;
        if (dialog != null) {
            dialog.setMessage(message);
        }
        setDialog(dlg.create(this, title, null, false));
        dlg.setPositiveButton(strings.get("mic_permission_error_app_manager"), new OpenAppManagerListener(this, dlg));
        dlg.setNegativeButton(strings.get("button_close"), new CloseDialogListener(this, dlg));
        dlg.show();
        ListViewHelper.styleDialog(dlg.dialog, true);
    }

    /**
     * One row of the source menu. A null action means the row cannot be used by the single-option
     * shortcut in showSourceMenu. Extra options supplied by the source leave dismissListener null.
     */
    static class ChoiceItem {
        String title;
        Drawable icon;
        ItemAction action;
        DismissListener dismissListener;

        ChoiceItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
            action = null;
            dismissListener = null;
        }
    }

    /**
     * Run when its menu row is chosen, or directly when it is the only row.
     */
    interface ItemAction {
        void invoke();
    }

    /**
     * Attached only to the camera and library rows.
     */
    interface DismissListener {
        void onDismiss();
    }

    /**
     * The one menu or chooser on screen. Every path that shows a new one dismisses the old one
     * first. finish() uses a non-null value to choose the delayed finish, and onDestroy hands it
     * to detachMenu.
     */
    DialogHolder currentMenu;

    /**
     * Runs its body at most once each time optionsPending is set, and only onCreate sets it. It is
     * called from onCreate, onResume and onWindowFocusChanged, and the flag turns the later calls
     * into no-ops. A session restored from CameraResults never sets the flag, so no menu is shown
     * again.
     */
    private void showSourceMenu() {
        if (!optionsPending) {
            return;
        }
        optionsPending = false;

        ListViewHelper.ImageSourceCallback source = pickerSession;
        if (source == null) {
            return;
        }

        // CAMERA uses the system camera intent or the in-app capture, depending on config, and
        // falls back to the gallery when there is no camera. BROWSE goes straight to the gallery,
        // and EXTERNAL_CAMERA goes to the external chooser. Any other type builds a menu.
        PhotoSource type = source.getType();
        if (type == PhotoSource.CAMERA) {
            if (BuildInfo.hasCamera()) {
                // The config value is cast and unboxed, so a null value here would throw.
                boolean useSystemCamera = (Boolean) AppServices.getConfig().useSystemCamera().getValue();
                if (useSystemCamera) {
                    startCameraIntent(null, null);
                } else {
                    startCameraWithPermission();
                }
            }
            else {
                pickImageFromGallery(false);
            }
        } else if (type == PhotoSource.BROWSE) {
            pickImageFromGallery(false);
        }
        else if (type == PhotoSource.EXTERNAL_CAMERA) {
            startExternalCamera();
        }
        else {
            boolean useSystemCamera = (Boolean) AppServices.getConfig().useSystemCamera().getValue();
            if (currentMenu != null) {
                currentMenu.dismiss();
            }

            // The camera row appears only when the device reports a camera, and the library row
            // only when the source is not camera-only.
            boolean hasCameraCapability = BuildInfo.hasCamera();

            ArrayList<ChoiceItem> items = new ArrayList<>();

            // show "Take from camera" item
            if (hasCameraCapability) {
                ChoiceItem item = new ChoiceItem(AppServices.getStrings().get("take_from_camera"), IconFactory.getIcon("ic_camera"));
                item.action = () -> startCameraForOption(source, useSystemCamera);
                item.dismissListener = new CameraOptionDismissListener(this);
                items.add(item);
            }

            // show "Select from library" item
            if (!source.isCameraOnly()) {
                ChoiceItem item = new ChoiceItem(AppServices.getStrings().get("select_from_library"), IconFactory.getIcon("ic_folder"));
                item.action = () -> pickImageFromGallery(false);
                item.dismissListener = new LibraryOptionDismissListener(this);
                items.add(item);
            }

            // show the extra options supplied by the source
            ListViewHelper.ImageSourceCallback currentSource = pickerSession;
            // Each extra option gets an ExtraOptionAction that carries its index i. These rows
            // have no dismissListener.
            for (int i = 0; i < currentSource.getExtraOptionCount(); i++) {
                ChoiceItem item = new ChoiceItem(currentSource.getExtraOptionTitle(i).toString(), currentSource.getExtraOptionIcon(i));
                item.action = new ExtraOptionAction(this, currentSource, i);
                items.add(item);
            }

            // With no rows, the method returns without showing anything and without finishing.
            if (items.size() == 0)
                return;

            // if there is a single option with an action, jump right to it
            if ((items.size() == 1) && (items.get(0).action != null)) {
                // Example: with no camera on the device and a source that is not camera-only, the
                // only row is the library row, so the gallery opens at once and no menu is shown.
                items.get(0).action.invoke();
                return;
            }

            // create and show menu
            currentMenu = new ImageSourceMenu(this, false, true, items, source);
            // Same setupList, initialize and show sequence as the other menus in this class, using
            // the menu_check row layout.
            currentMenu.setupList(this, null, R.layout.menu_check);
            currentMenu.initialize();
            currentMenu.show();

            // let the source know about the menu
            if (currentMenu.isShowing()) {
                // A menu that is showing is attached to the session, and menuAttached is set so
                // onDestroy detaches it. If the menu failed to show, the activity finishes instead
                // of staying invisible with no UI.
                ListViewHelper.ImageSourceCallback attachedSource = pickerSession;
                if (attachedSource != null) {
                    menuAttached = true;
                    attachedSource.attachMenu(currentMenu);
                }
            } else {
                AppServices.getLogger().info("(IMAGES) Finish #3");
                finish();
            }
        }
    }

    /**
     * Lists the resolved gallery apps in a menu. A click launches the chosen app with an explicit
     * copy of the GET_CONTENT intent.
     */
    private void showImageChooser(final List<ResolveInfo> items, final Intent intent) {
        if (currentMenu != null) {
            currentMenu.dismiss();
        }
        currentMenu = new DialogHolder(false, true) {
            // Set once an app is launched, so onStop does not finish the activity while that app
            // is in front.
            private boolean launched;

            // launch the selected app directly
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the list are ignored.
                if ((position < 0) || (position >= items.size()))
                    return;
                ActivityInfo activityInfo = items.get(position).activityInfo;
                if ((activityInfo != null) && (!TextUtils.isEmpty(activityInfo.packageName))) {
                    launched = true;
                    // The shared intent is copied, so it stays implicit and other rows can still
                    // target their own app.
                    Intent newIntent = new Intent(intent);
                    newIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    ImagePickActivity.this.startGalleryIntent(newIntent);
                    dismiss();
                    return;
                }
                AppServices.getLogger().warn("(IMAGES) Failed to open image chooser (missing package name)");
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public void bindView(View row, int position) {
                if ((position < 0) || (position >= items.size()))
                    return;
                ImageView icon = row.findViewById(R.id.info_icon);
                TextView name = row.findViewById(R.id.name_text);
                // The row shows the app label and icon. Lookup errors are swallowed, so the icon
                // stays null and the title falls back to the activity's class name.
                CharSequence title = "";
                Drawable appIcon = null;
                ActivityInfo appInfo = items.get(position).activityInfo;
                if (appInfo != null) {
                    if (!TextUtils.isEmpty(appInfo.packageName)) {
                        try {
                            PackageManager pm = ImagePickActivity.this.getPackageManager();
                            title = pm.getApplicationLabel(pm.getApplicationInfo(appInfo.packageName, 0));
                            appIcon = pm.getApplicationIcon(appInfo.packageName);
                        }
                        catch (Throwable ignored) {
                        }
                    }
                    if (TextUtils.isEmpty(title))
                        title = appInfo.name;
                }
                name.setText(title);
                icon.setImageDrawable(appIcon);
            }

            @Override
            public void onStop() {
                // Finishes only if this chooser is still currentMenu, the activity is in the
                // foreground, and no app was launched, which is the case when the user leaves the
                // chooser without a choice.
                if ((ImagePickActivity.this.currentMenu == this) && ImagePickActivity.this.isForeground() && !launched) {
                    AppServices.getLogger().info("(IMAGES) Finish #12");
                    ImagePickActivity.this.finish();
                }
            }
        };
        currentMenu.setupList(this, null, R.layout.menu_check);
        currentMenu.initialize();
        currentMenu.show();
    }

    /**
     * The fields are cleared at once so later calls, including the one in finish(), find nothing
     * to delete. The file itself is deleted on a new thread so disk I/O stays off the caller's
     * thread.
     */
    private void deleteCameraFile() {
        File file = cameraFile;
        cameraFile = null;
        cameraUri = null;
        if (file != null) {
            Thread thread = new Thread(new DeleteFileTask(file));
            thread.start();
        }
    }

    /**
     * Marks the pick as a camera pick and defers launchCameraCapture until camera access reports
     * it is available.
     */
    private void startCameraWithPermission() {
        if (!isActivityAlive())
            return;
        fromCamera = true;
        AppServices.getCameraAccess().runWhenAvailable(this::launchCameraCapture);
    }

    /**
     * Queries the apps that handle IMAGE_CAPTURE. With more than one, a CameraChooserAdapter menu
     * is shown. With exactly one that has a package name, it is launched explicitly through
     * startCameraIntent.
     */
    private void startExternalCamera() {
        fromCamera = true;
        ListViewHelper.ImageSourceCallback source = pickerSession;
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        List<ResolveInfo> cameras = SeldezoBaseApplication.getInstance().getPackageManager().queryIntentActivities(captureIntent, 0);
        if (cameras.size() > 0) {
            if (cameras.size() != 1) {
                if (currentMenu != null) {
                    currentMenu.dismiss();
                }
                currentMenu = new CameraChooserAdapter(this, false, true, cameras);
                currentMenu.setupList(this, null, R.layout.menu_check);
                currentMenu.initialize();
                currentMenu.show();
                return;
            }
            ActivityInfo activityInfo = cameras.get(0).activityInfo;
            if ((activityInfo != null) && (!TextUtils.isEmpty(activityInfo.packageName))) {
                startCameraIntent(activityInfo.packageName, activityInfo.name);
                closeDialogAndMenu();
                return;
            }
            AppServices.getLogger().warn("(IMAGES) Failed to open the only camera chooser (missing package name)");
        }
        // Reached when no app handles the intent or the only one has no package name. The system
        // chooser is used with the session's title, and the result comes back under request code
        // 35.
        Intent intent = Intent.createChooser(captureIntent, (source == null) ? null : source.getTitle());
        try {
            startActivityForResult(intent, 35);
        }
        catch (Throwable e) {
            AppServices.getLogger().warn("(IMAGES) Failed to open camera chooser");
            finish();
        }
    }

    /**
     * When showError is true and storage is granted, the last working gallery intent is relaunched
     * without any UI. This is the path used after a retake or a failed pick. Otherwise the gallery
     * apps are queried again.
     */
    private void pickImageFromGallery(boolean showError) {
        // do not show any UI and just relaunch the gallery with the last used intent
        if (showError) {
            if ((lastGalleryIntent != null) && (Permissions.isStorageGranted())) {
                startGalleryIntent(lastGalleryIntent);
                return;
            }
        }

        ListViewHelper.ImageSourceCallback source = pickerSession;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        // With several apps the chooser menu is shown, and with exactly one app it is launched
        // explicitly. Both wait for the storage permission. With none, or a single app with no
        // package name, the system chooser is used.
        List<ResolveInfo> items = SeldezoBaseApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);

        if (items.size() > 0) {
            if (items.size() != 1) {
                if (Permissions.isStorageGranted()) {
                    showImageChooser(items, intent);
                }
                else {
                    // Read before the request, so it reflects the rationale state from before this
                    // prompt. After a denial it decides whether to explain or simply finish.
                    boolean canShowError = Permissions.shouldExplainStorage(this);
                    // Runs after the permission answer. Liveness is checked again because the
                    // activity may have been destroyed while the prompt was up.
                    Permissions.Callback callback = (requestCode, grantResults) -> {
                        if (Permissions.isStorageGranted()) {
                            if (!isActivityAlive())
                                return;
                            showImageChooser(items, intent);
                        }
                        else {
                            if (canShowError)
                                showStoragePermissionError();
                            else
                                finish();
                        }
                    };

                    if (!Permissions.isStorageGranted()) {
                        requestPermissionsFlags(false, 4, callback);
                    }
                }
                return;
            }

            ActivityInfo activityInfo = items.get(0).activityInfo;
            if ((activityInfo != null) && (!TextUtils.isEmpty(activityInfo.packageName))) {
                // Copied and made explicit so the single app opens directly and skips the chooser.
                final Intent newIntent = new Intent(intent);
                newIntent.setClassName(activityInfo.packageName, activityInfo.name);
                if (Permissions.isStorageGranted())
                    startGalleryIntent(newIntent);
                else {
                    boolean canShowError = Permissions.shouldExplainStorage(this);
                    // Same grant and denial handling as the multi-app callback, but it launches
                    // the single app's intent.
                    Permissions.Callback callback = (requestCode, grantResults) -> {
                        if (Permissions.isStorageGranted()) {
                            if (!isActivityAlive())
                                return;
                            startGalleryIntent(newIntent);
                        }
                        else {
                            if (canShowError)
                                showStoragePermissionError();
                            else
                                finish();
                        }
                    };

                    if (!Permissions.isStorageGranted()) {
                        requestPermissionsFlags(false, 4, callback);
                    }
                }
                return;
            }
            AppServices.getLogger().warn("(IMAGES) Failed to open the only image chooser (missing package name)");
        }
        // Fallback for no handler, or a single handler with no package name. Unlike the camera
        // fallback, this launch goes through startGalleryIntent, so a failure shows an error.
        Intent chooserIntent = Intent.createChooser(intent, (source == null) ? null : source.getTitle());
        startGalleryIntent(chooserIntent);
    }

    /**
     * Registers this activity as the listener under cameraResultKey before the capture activity
     * starts, so that activity can report through onCameraResult. It is started with
     * startActivity, so onActivityResult never sees it.
     */
    private void launchCameraCaptureActivity(boolean showProfileMode) {
        try {
            Intent intent = new Intent(this, CameraCaptureActivity.class);
            intent.putExtra("profilePicture", showProfileMode);
            intent.putExtra("profileOnly", profileOnly);
            CameraResults.setListener(cameraResultKey, this);
            intent.putExtra("cameraResult", cameraResultKey);
            startActivity(intent);
        }
        catch (Throwable ex) {
            AppServices.getLogger().warn("(IMAGES) Failed to launch the camera activity (" + ex.getClass().getName() + "; " + ex.getMessage() + ")");
            pickerSession.showError(AppServices.getStrings().get("send_picture_unknown_error"));
            finish();
        }
    }

    /**
     * Launches at once if the camera permission is already granted. Otherwise it requests the
     * permission and launches from the callback.
     */
    public void launchCameraCapture() {
        if (!isActivityAlive())
            return;
        if (Permissions.isCameraGranted())
            launchCameraCaptureActivity(profileMode);
        else {
            boolean showError = Permissions.shouldExplainCamera(this);
            requestPermissionsFlags(false, 1, (requestCode, permissions) -> {
                if (Permissions.isCameraGranted()) {
                    if (!isActivityAlive())
                        return;
                    launchCameraCaptureActivity(profileMode);
                }
                else {
                    if (showError)
                        showCameraPermissionError();
                    else
                        finish();
                }
            });
        }
    }

    /**
     * Captures with a system or explicit camera app into a temporary file, which onActivityResult
     * then reads through cameraFile. Without the camera permission it requests it and calls itself
     * again with the same package and activity.
     */
    final void startCameraIntent(String packageName, String activityName) {
        if (!isActivityAlive())
            return;
        fromCamera = true;
        if (Permissions.isCameraGranted()) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (packageName != null) {
                intent.setClassName(packageName, activityName);
            }
            intent.putExtra("return-data", true);

            // Temp files live in files/camera. If the directory cannot be created, file stays
            // null.
            File cameraDirectory = new File(SeldezoBaseApplication.getInstance().getFilesDir(), "camera");
            File file;
            if (cameraDirectory.exists() || cameraDirectory.mkdirs()) {
                String newName = String.valueOf(SystemClock.elapsedRealtime());
                // pad the name with zeros up to 12 characters
                StringBuilder newPrefix = new StringBuilder();
                // Left-pads the elapsedRealtime value to 12 digits. Example: 98765432 has 8
                // digits, so the loop runs for i = 12, 11, 10 and 9, and the name becomes
                // 000098765432.jpg.
                for (int i = 12; i > newName.length(); i--)
                    newPrefix.append("0");
                newName = newPrefix.toString() + newName + ".jpg";

                file = new File(cameraDirectory, newName);
            }
            else
                file = null;
            if (file != null) {
                // A failure to create the file is only logged, and the File object is still kept
                // as cameraFile.
                if (!file.exists()) {
                    try {
                        if (file.createNewFile()) {
                            AppServices.getLogger().info("(IMAGES) Temp file created");
                        }
                        else {
                            AppServices.getLogger().warn("(IMAGES) Error creating temp file (unknown error");
                        }
                    }
                    catch (Throwable e) {
                        AppServices.getLogger().warn("(IMAGES) Error creating temp file (" + e.getClass().getName() + "; " + e.getMessage() + ")");
                    }
                }
                cameraFile = file;
                cameraUri = null;
                AppServices.getLogger().info("(IMAGES) Temp file: " + cameraFile);
            }
            else {
                cameraFile = null;
                cameraUri = null;
            }

            // The provider authority is the package name plus ".camera". The URI goes out as
            // EXTRA_OUTPUT so the capture app writes the full image into cameraFile.
            cameraUri = FileProvider.getUriForFile(
                    this,
                    SeldezoBaseApplication.getInstance().getPackageName() + ".camera",
                    cameraFile
            );
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            if (cameraUri != null) {
                // Grants read and write on the URI to every package that handles
                // ACTION_IMAGE_CAPTURE, since the capture app runs as another package. A failure
                // for one package is ignored. onDestroy revokes the grants once the activity is
                // finishing.
                Intent queryIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(queryIntent, 0);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    String pkg = resolveInfo.activityInfo.packageName;
                    try {
                        grantUriPermission(pkg, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    catch (Throwable ignored) {
                    }
                }
            }
            try {
                startActivityForResult(intent, 35);
            }
            catch (Throwable e){
                // On launch failure the session shows the generic error and the activity finishes.
                // The log names the explicit package when one was given.
                pickerSession.showError(AppServices.getStrings().get("send_picture_unknown_error"));
                finish();
                if (packageName == null)
                    AppServices.getLogger().error("(IMAGES) Failed to launch default system camera", e);
                else
                    AppServices.getLogger().error("(IMAGES) Failed to open " + packageName + " camera", e);
            }
        }
        else {
            boolean showError = Permissions.shouldExplainCamera(this);
            requestPermissionsFlags(false, 1, (requestCode, permissions) -> {
                if (Permissions.isCameraGranted()) {
                    if (!isActivityAlive())
                        return;
                    startCameraIntent(packageName, activityName);
                }
                else {
                    if (showError)
                        showCameraPermissionError();
                    else
                        finish();
                }
            });
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    /**
     * Request code 35 with RESULT_OK (-1) finishes. RESULT_OK with any other code does nothing.
     * The retake result reopens the gallery, the camera-failed result retries with the system
     * camera, and any other result finishes. The result codes are compared against resource ids.
     */
    @Override
    public void onCameraResult(int requestCode, int resultCode) {
        if (resultCode == -1) {
            if (requestCode == 35) {
                AppServices.getLogger().info("(IMAGES) Finish #14");
                finish();
            }
        }
        else if ((resultCode == R.id.result_retake) && (requestCode == 35)) {
            AppServices.getLogger().info("(IMAGES) onCameraResult: resultCode == CameraCaptureActivity.RESULT_RETAKE");
            pickImageFromGallery(true);
        }
        else if ((resultCode == R.id.result_camera_failed) && (requestCode == 35)) {
            AppServices.getLogger().info("(IMAGES) onCameraResult: resultCode == CameraCaptureActivity.RESULT_CAMERA_FAILED");
            startCameraIntent(null, null);
        }
        else {
            AppServices.getLogger().info("(IMAGES) onCameraResult: resultCode != RESULT_OK");
            finish();
        }
    }

    /**
     * Marks this activity as using the invisible theme.
     */
    protected boolean isInvisibleTheme() {
        return true;
    }

    /**
     * Ignores the requested theme and applies the invisible white or black style based on the
     * light-theme config, updating the light-theme state first.
     */
    @Override
    public void setTheme(int resid) {
        setLightTheme((Boolean) AppServices.getConfig().lightTheme().getValue());
        resid =  isLightTheme() ? R.style.Invisible_White : R.style.Invisible_Black;
        super.setTheme(resid);
    }

    /**
     * Both launch overrides close the current dialog and menu once another activity has been
     * started, so a chooser does not remain behind it.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        closeDialogAndMenu();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        closeDialogAndMenu();
    }

    /**
     * Removes this key's listener and source from CameraResults. The temp file is kept only when
     * keepCameraFile is set, because a background processPickedImage still reads it and deletes it
     * itself.
     */
    @Override
    public void finish() {
        AppServices.getLogger().info("(IMAGES) ImagePickActivity finishing");
        CameraResults.removeListener(cameraResultKey);
        CameraResults.removeSource(cameraResultKey);
        if (!keepCameraFile) {
            deleteCameraFile();
        }
        // A plain finish is used when no menu was ever created, when the activity was not started
        // with FLAG_ACTIVITY_NEW_TASK, or below API 19. Otherwise the real finish runs 500 ms
        // later with no transition animation.
        if ((currentMenu == null) || ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) || (Build.VERSION.SDK_INT < 19)) {
            super.finish();
        }
        else {
            // finish after a short delay and without animation
            SeldezoBaseApplication.getInstance().postOnMainThread(() -> {
                overridePendingTransition(0, 0);
                ImagePickActivity.super.finish();
            }, 500);
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices.getLogger().info("(IMAGES) ImagePickActivity opening");

        // Lets this activity show over the lock screen. The window flags added below for the menu
        // path serve the same purpose.
        setShowOnLockScreen(true, false, false, true);

        // cameraResultKey names this activity's own CameraResults entry. existingCameraResultKey,
        // when present, redirects gallery results to an entry owned by another activity.
        cameraResultKey = getIntent().getStringExtra("cameraResult");
        existingCameraResultKey = getIntent().getStringExtra("existingCameraResult");
        profileMode = getIntent().getBooleanExtra("profileMode", false);
        profileOnly = getIntent().getBooleanExtra("profileOnly", false);

        // Restores cameraFile after recreation, so a camera result that arrives later still finds
        // the file it asked the camera to write.
        if (savedInstanceState != null) {
            Object file = savedInstanceState.get("cameraFile");
            if (file instanceof File)
                cameraFile = (File) file;
        }

        // Paired with enableAutoHide in onDestroy.
        SeldezoBaseApplication.getInstance().disableAutoHide();

        // A session from ListViewHelper is stored under cameraResultKey so a recreated activity
        // can find it through CameraResults, and only this path shows the menu. A session found
        // only in CameraResults belongs to a recreated activity and just waits for results. If
        // neither exists, the activity finishes.
        pickerSession = ListViewHelper.getImageSource();
        if (pickerSession == null) {
            pickerSession = CameraResults.getSource(cameraResultKey);
            if (pickerSession == null) {
                AppServices.getLogger().info("(IMAGES) Finish #1");
                finish();
            }
        } else {
            CameraResults.setSource(cameraResultKey, pickerSession);
            optionsPending = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            showSourceMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppServices.getLogger().info("(IMAGES) ImagePickActivity destroyed");
        // Detaches only a menu that showSourceMenu actually attached.
        if ((pickerSession != null) && (menuAttached)) {
            pickerSession.detachMenu(currentMenu);
            pickerSession = null;
            menuAttached = false;
        }
        SeldezoBaseApplication.getInstance().enableAutoHide();
        // Grants are revoked only when the activity is really finishing, not when it is recreated
        // while the capture app may still be writing. Failures are ignored.
        if ((isFinishing()) && (cameraUri != null)) {
            try {
                revokeUriPermission(cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (Throwable ignored) {
            }
        }
    }

    /**
     * Marks the session's activity as having an overlay and retries showSourceMenu. Any exception,
     * such as a failed cast, is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListViewHelper.ImageSourceCallback source = pickerSession;
        if (source != null) {
            try {
                SeldezoActivity activity = (SeldezoActivity)source.getActivity();
                if (activity != null)
                    activity.setOverlayActive(true);
                showSourceMenu();
            }
            catch (Throwable e) {
            }
        }
    }

    /**
     * Releases the overlay through an OverlayReleaseTask posted 20 ms later on the main thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        ListViewHelper.ImageSourceCallback source = pickerSession;
        if (source != null) {
            SeldezoActivity activity = null;
            try {
                activity = (SeldezoActivity)source.getActivity();
            }
            catch (Throwable e) {
            }
            if (activity != null) {
                Runnable action = new OverlayReleaseTask(activity);
                SeldezoBaseApplication.getInstance().postOnMainThread(action, 20);
            }
        }
    }

    /**
     * Consumes the back key, so back presses never close this activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only cameraFile is saved. File is Serializable, and cameraUri is not kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode == 35) {
                AppServices.getLogger().info("(IMAGES) onActivityResult: handling image from external camera");
                // The camera wrote to cameraFile, so the image is read from there and not from
                // data. keepCameraFile stops finish() from deleting the file before the new thread
                // reads it. The activity finishes at once, without waiting for processing.
                File file = cameraFile;
                if (file == null) {
                    AppServices.getLogger().warn("(IMAGE) Unable to acquire image");
                }
                else {
                    final Uri uri = Uri.fromFile(file);
                    ListViewHelper.ImageSourceCallback source = pickerSession;
                    keepCameraFile = true;
                    Thread thread = new Thread(() -> processPickedImage(source, uri));
                    thread.start();
                }
                finish();
            }
            else if (requestCode == 36) {
                // Gallery result. A null intent ends the activity, and a null URI is only logged.
                if (data != null) {
                    AppServices.getLogger().info("(IMAGES) onActivityResult: handling image pick from gallery");
                    Uri uri = data.getData();
                    if (uri == null) {
                        AppServices.getLogger().warn("(IMAGE) Unable to acquire image");
                    }
                    else {
                        fromCamera = false;
                        ListViewHelper.ImageSourceCallback source = pickerSession;
                        if (source != null) {
                            // errors after the image was decoded are reported as resize errors
                            boolean decoded = false;
                            // failed is cleared only at the very end of a successful handoff.
                            // decoded is set once the bitmap exists, so earlier errors report
                            // "open" and later ones report "resize".
                            boolean failed = true;
                            try {
                                Bitmap bitmap = TextUtils.decodeImage(uri, source.getMaxImageSize());
                                if (bitmap == null) {
                                    AppServices.getLogger().warn("(IMAGES) File cannot be decoded as image");
                                } else {
                                    ExifData exif = new ExifData();
                                    Matrix matrix = TextUtils.getExifMatrix(uri, exif);
                                    decoded = true;
                                    if (matrix != null) {
                                        try {
                                            // Applies the EXIF rotation with filtering. The
                                            // original is recycled only when a distinct new bitmap
                                            // comes back. If this step throws, the unrotated
                                            // bitmap is used.
                                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                            if ((newBitmap != null) && (bitmap != newBitmap)) {
                                                bitmap.recycle();
                                                bitmap = newBitmap;
                                            }
                                        }
                                        catch (Throwable e) {
                                            AppServices.getLogger().warn("(IMAGES) Error while creating bitmap with EXIF info: (" + e.getClass().getName() + "; " + e.getMessage() + ")");
                                        }
                                    }

                                    // Results go to the existing entry when one was passed in, and
                                    // otherwise to this activity's own entry.
                                    String resultKey = existingCameraResultKey;
                                    if (resultKey == null) {
                                        resultKey = cameraResultKey;
                                    }

                                    boolean inChat = false;
                                    Activity activity = source.getActivity();
                                    // When the session lives in the preview or capture activity,
                                    // the bitmap is offered to it directly. If the capture
                                    // activity declines, it is restarted with "kill" and the
                                    // result key.
                                    if ((activity instanceof CameraPreviewActivity) || (activity instanceof CameraCaptureActivity)) {
                                        boolean keepBitmap = false;
                                        inChat = source.onImagePicked(bitmap, keepBitmap, exif.getOrientation());
                                        if (!inChat && (activity instanceof CameraCaptureActivity)) {
                                            Intent intent = new Intent(this, CameraCaptureActivity.class);
                                            intent.putExtra("existingCameraResult", resultKey);
                                            intent.putExtra("kill", true);
                                            startActivity(intent);
                                        }
                                    }

                                    // the source did not take the image: show a preview
                                    if (!inChat) {
                                        // Stores the bitmap for the preview. With its own key,
                                        // this activity registers as listener and stays alive for
                                        // onCameraResult. Example: if existingCameraResultKey is
                                        // non-null and differs from cameraResultKey, it finishes
                                        // right after launching the preview.
                                        CameraResults.setResult(resultKey, new BitmapCameraResult(bitmap));
                                        boolean currentKey = resultKey.equals(cameraResultKey);
                                        if (currentKey)
                                            CameraResults.setListener(resultKey, this);
                                        Intent previewIntent = new Intent(this, CameraPreviewActivity.class);
                                        previewIntent.putExtra("gallery", true);
                                        previewIntent.putExtra("profilePicture", profileMode);
                                        previewIntent.putExtra("cameraResult", resultKey);
                                        startActivity(previewIntent);
                                        if (!currentKey) {
                                            AppServices.getLogger().info("(IMAGES) Finish #15");
                                            finish();
                                        }
                                    }
                                    else {
                                        finish();
                                    }
                                    failed = false;
                                }
                            } catch (Throwable failure) {
                                AppServices.getLogger().warn("(IMAGES) Failed to process image (" + failure.getClass().getName() + "; " + failure.getMessage() + ")");
                            }

                            // Shows the matching error, tells the session the pick failed, and
                            // reopens the gallery. With storage granted this reuses
                            // lastGalleryIntent.
                            if (failed) {
                                if (decoded) {
                                    source.showError(AppServices.getStrings().get("profile_error_picture_resize"));
                                }
                                else {
                                    source.showError(AppServices.getStrings().get("profile_error_picture_open"));
                                }
                                source.onPickFailed();
                                pickImageFromGallery(true);
                            }
                        }
                    }
                }
                else {
                    AppServices.getLogger().warn("(IMAGES) onActivityResult: null intent");
                    finish();
                }
            }
            else {
                AppServices.getLogger().warn("(IMAGES) onActivityResult: weird resultCode");
                finish();
            }
        }
        else {
            AppServices.getLogger().info("(IMAGES) onActivityResult: resultCode != RESULT_OK");
            finish();
        }

        // Called after every branch, including those that finished the activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus retries the menu. optionsPending limits it to one run.
        if (hasFocus)
            showSourceMenu();
    }

    /**
     * The ALL_EXTERNAL_CAMERA type always uses the external chooser, whatever the system-camera
     * config says. Other types follow that config.
     */
    public void startCameraForOption(ListViewHelper.ImageSourceCallback _source, boolean useSystemCamera) {
        if (_source.getType() == PhotoSource.ALL_EXTERNAL_CAMERA) {
            startExternalCamera();
            return;
        }
        if (useSystemCamera) {
            startCameraIntent(null, null);
        }
        else {
            startCameraWithPermission();
        }
    }

    /**
     * When started from onActivityResult it runs on a new thread, so the source's callbacks run
     * off the main thread. The finally block deletes the temp file on both success and failure.
     * With a null source, the file is deleted and nothing else happens.
     */
    public void processPickedImage(ListViewHelper.ImageSourceCallback source, Uri uri) {
        if (source == null) {
            deleteCameraFile();
            return;
        }

        // Copies the photo to the gallery before decoding when the config asks for it. A failure
        // here is only logged.
        if ((Boolean) AppServices.getConfig().saveCameraPhotos().getValue() && (uri != null)) {
            AppServices.getLogger().info("(IMAGE) Saving image");
            if (TextUtils.saveToGallery(AppServices.getContext(), uri, "image/jpeg", System.currentTimeMillis()) == null)
                AppServices.getLogger().info("(IMAGE) Failed to save image");
        }

        boolean success = false;
        // errors after the image was decoded are reported as resize errors
        boolean decoded = false;
        try {
            Bitmap bitmap = TextUtils.decodeImage(uri, source.getMaxImageSize());
            if (bitmap == null) {
                AppServices.getLogger().warn("(IMAGES) File cannot be decoded as image");
            }
            else {
                ExifData exif = new ExifData();
                Matrix matrix = TextUtils.getExifMatrix(uri, exif);
                decoded = true;
                if (matrix != null) {
                    try {
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if ((newBitmap != null) && (bitmap != newBitmap)) {
                            bitmap.recycle();
                            bitmap = newBitmap;
                        }
                    }
                    catch (Throwable e) {
                        AppServices.getLogger().warn("(CAMERA) Error while creating bitmap with EXIF info: (" + e.getClass().getName() + "; " + e.getMessage() + ")");
                    }
                }
                // The static fromCamera flag is passed through, telling the source whether
                // the image came from the camera.
                source.onImagePicked(bitmap, fromCamera, exif.getOrientation());
                success = true;
            }
        }
        catch (Throwable failure) {
            AppServices.getLogger().warn("(IMAGES) Failed to process image (" + failure.getClass().getName() + "; " + failure.getMessage() + ")");
        }
        finally {
            deleteCameraFile();
        }

        // Example: a capture whose file cannot be decoded leaves decoded false while fromCamera is
        // true, so the capture error is shown. A decode that then fails on rotation or handoff
        // shows the resize error.
        if (!success) {
            if (decoded) {
                source.showError(AppServices.getStrings().get("profile_error_picture_resize"));
            }
            else if (fromCamera){
                source.showError(AppServices.getStrings().get("profile_error_picture_capture"));
            }
            else {
                source.showError(AppServices.getStrings().get("profile_error_picture_open"));
            }
            source.onPickFailed();
        }
    }

    /**
     * Set only by a successful startGalleryIntent. Because it is static, a later instance can
     * reuse it to reopen the same gallery app.
     */
    public static Intent lastGalleryIntent;
    /**
     * The session that receives results and errors. onDestroy clears it only when a menu was
     * attached.
     */
    private ListViewHelper.ImageSourceCallback pickerSession;
    /**
     * Target of the capture app's EXTRA_OUTPUT. It is kept across recreation and removed by
     * deleteCameraFile.
     */
    private File cameraFile;
    /**
     * Content URI for cameraFile, used for the permission grants and their revocation.
     */
    private Uri cameraUri;
    /**
     * Set when the menu is attached to the session, and cleared in onDestroy after detaching.
     */
    private boolean menuAttached;
    /**
     * Set only in onCreate, and used up by the first showSourceMenu call.
     */
    private boolean optionsPending;
    /**
     * Key used for the CameraResults listener, source and result entries of this activity.
     */
    private String cameraResultKey;
    /**
     * When set, gallery results go to this key instead of cameraResultKey.
     */
    private String existingCameraResultKey;
    /**
     * Set once a capture is handed to processPickedImage, so finish() leaves the file for that
     * thread to delete.
     */
    private boolean keepCameraFile;
}
