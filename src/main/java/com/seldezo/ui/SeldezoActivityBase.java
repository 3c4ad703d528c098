/*
 * Serves as the shared base for the app's screens. It tracks lifecycle flags and a visible
 * counter, and mirrors their changes into the global AppStateTracker so that services start and
 * stop with the UI. onCreate sets up font-scale and theme observers, bar colours, the finish
 * receiver and listener registration, and onDestroy undoes them. Permission requests record their
 * time so that the pause caused by the system dialog is not treated as leaving the screen. The
 * class also owns one current dialog, one toast popup and a set of runnables that are replayed
 * when the orientation changes.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.PlaybackController;
import app.lifecycle.AppStateTracker;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ButtonManager;
import com.seldezo.client.core.ConfigObserver;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.input.PttInput;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.permission.PermissionResultListener;
import com.seldezo.platform.ptt.KeyPttButton;
import com.seldezo.ui.fontscale.FontScaleHelper;
import com.seldezo.ui.theme.ThemeState;

import java.lang.ref.WeakReference;

import net.beltator.R;

/**
 * Base class for Activities
 */
@SuppressLint("Registered")
public class SeldezoActivityBase extends AppCompatActivity
    implements com.seldezo.ui.UiEventListener {
    /**
     * Action of the broadcast that finishes the Activity.
     */
    public static String getFinishAction() {
        // The action is built from the package name. For package "com.example" it is
        // "com.example.Finish", which is the filter onCreate registers ActivityCloseReceiver with.
        return SeldezoBase.getInstance().getPackageName() + ".Finish";
    }
 
    /**
     * Disables animation for entering and leaving this Activity.
     */
    public void disableAnimations() {
        // Both steps are needed: the window style covers the window's own animations, and
        // overridePendingTransition(0, 0) cancels the transition of the launch or finish in
        // progress.
        getWindow().setWindowAnimations(R.style.AnimationNone);
        overridePendingTransition(0, 0);
    }

    /**
     * Sends a broadcast to finish the Activity.
     */
    protected void sendFinishBroadcast() {
        // Every live instance of this class that registered the finish receiver matches this
        // action, so one broadcast can close all of them, not only this one.
        Intent intent = new Intent(getFinishAction());
        sendBroadcast(intent);
    }
    
    /**
     * visibleCount rises and falls through updateVisibleCount, so this is true while at least one
     * increment has not yet been matched by a decrement.
     */
    public boolean isCounted() {
        return (visibleCount > 0);
    }

    /**
     * Returns true if the current dialog is shown.
     */
    public boolean isDialogShowing() {
        // The field is copied to a local first so that the null check and the isShowing call use
        // the same object even if the dialog is replaced in between.
        Dialog dialog = this.dialog;
        return ((dialog != null) && dialog.isShowing());
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public boolean isActivityResumed() {
        return resumed;
    }
    
    /**
     * Time of the last permission request, used to detect a pause caused by the permission dialog.
     */
    private long lastResumeTime;
    /**
     * Set in onPause when the pause comes within one second of a permission request. onResume
     * reads it to undo that pause's counting, and clears it 150 ms later.
     */
    private boolean resumedRecently;
    private BroadcastReceiver finishReceiver;
    
    /**
     * Returns true if the current device orientation is portrait.
     */
    protected boolean isPortrait() {
        return this.portrait;
    }
    
    /**
     * Returns true if the Activity has been created and is not finishing.
     */
    public boolean isAlive() {
        // finishing is set in finish() before the framework runs, so this turns false as soon as
        // finishing starts, well before onDestroy clears created.
        return created && !finishing;
    }
    
    public boolean isStarted() {
        return started;
    }

    // The forms the screens call: alive, visible (resumed) and started.
    public boolean isActivityAlive() {
        return isAlive();
    }

    public boolean isActivityVisible() {
        return isActivityResumed();
    }

    public boolean isActivityStarted() {
        return isStarted();
    }

    public boolean isLandscape() {
        return !isPortrait();
    }

    public boolean isForeground() {
        return isActivityResumed();
    }

    public boolean isThemeLight() {
        return isLightTheme();
    }
    
    public boolean isLightTheme() {
        return lightTheme;
    }

    /** The screen uses the dark theme (not the light one). */
    public boolean isDarkTheme() {
        return !isLightTheme();
    }

    /** The screen is laid out right to left (the current language's direction). */
    public boolean isRtl() {
        // Reads the current configuration on each call, so it follows a language change without
        // any cached state.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    
    /**
     * Set once in onCreate and cleared in onDestroy. It guards the receiver and listener setup so
     * that they run once per instance.
     */
    private boolean created;
    /**
     * Pairs the beginUi call made in onCreate with the endUi call that onDestroy schedules, so
     * each instance ends only what it began.
     */
    private boolean needsReconnect;
    private boolean resumed;
    /**
     * True between enterActivity in onResume and the exitActivity that onPause schedules, so that
     * every enter is matched by one exit.
     */
    private boolean resumeTaskPending;
    private boolean started;
    /**
     * Pairs the tracker's beginVisible in onStart with endVisible in onStop. It differs from
     * started, which is set even when no service is required.
     */
    private boolean contextStarted;
    
    private boolean finishing;
    
    /**
     * Incremented and decremented only by updateVisibleCount and reset to zero in onDestroy. It
     * moves the tracker's service state at 0↔1.
     */
    private int visibleCount;
    
    private boolean nightMode;
    
    // if the activity has initialized objects connected to some global entities
    // like listeners in SeldezoBase
    private boolean baseInitialized;
    
    private boolean lightTheme;
    
    /**
     * Defaults to true until onCreate reads the real orientation from the configuration.
     */
    private boolean portrait = true;
    
    /**
     * Subclasses return false to skip registering for the finish broadcast in onCreate.
     */
    protected boolean isFinishReceiverRequired() {
    	return true;
    }
    
    public void setLightTheme(boolean lightTheme) {
    	this.lightTheme = lightTheme;
    }

    protected void onNightModeChanged() {
    	// base implementation does nothing
    }

    protected void onStateChanged(boolean nightMode) {
    	// base implementation does nothing
    }

    protected void onVisibilityChanged() {
        // base implementation does nothing
    }

    protected void onDisplaySettingsChanged() {
        // base implementation does nothing
    }

    /** Shows the screen as busy (or not); a screen with a toolbar shows it there. */
    public void setBusy(boolean busy) {
        // base implementation does nothing
    }

    /**
     * Registers this Activity with the global listeners once.
     * Returns true if everything was initialized successfully.
     */
    protected boolean initBase() {
        // After the first call the flag stays set, so later calls don't add this Activity to
        // SeldezoBase's listeners a second time. onDestroy removes it.
        if (!baseInitialized) {
            baseInitialized = true;
            SeldezoBase.addListener(this);
        }
        return baseInitialized;
    }
    
    /**
     * Starts at -1 so that the first updateVolumeStream call always applies the stream reported by
     * the playback controller.
     */
    private int volumeStream = -1;
    
    /**
     * Sets a custom view to the app bar or removes it when the view is null.
     * Logs an error if the Activity has no app bar.
     */
    public void actionBarSetCustomView(View ab)
    {
    	ActionBar bar = getSupportActionBar();
    	// An Activity whose theme has no app bar gets null here. The call is logged and ignored
    	// instead of failing.
    	if (bar == null)
    	{
    		AppGlobals.getFileStore().logWarning("Can't configure a custom app bar: an app bar is missing in " + this.getClass().getSimpleName());
    		return;
    	}
    	
    	if (ab != null)
    	{
    		// The custom view fills the bar in both directions and is centred vertically.
    		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
    		bar.setCustomView(ab, lp);
    	}
    	else
    		bar.setCustomView(null);
    }

    @Override
    public void finish() {
        // The flag is set before super.finish() so that isAlive() already returns false in any
        // callback the framework triggers while finishing.
        finishing = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // On API 29 and above, the root of the task is finished with finishAfterTransition instead
        // of the default back handling.
        if (Build.VERSION.SDK_INT >= 29 && isTaskRoot()) {
            finishAfterTransition();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The font scale is applied again on each configuration change, and the result is kept in
        // displayScale, which the fontBoost observer compares against.
        displayScale = FontScaleHelper.applyFontScale(this);
        boolean isPortrait = !SeldezoBase.isLandscape();
        // The rest runs only when the orientation flips. It calls the onNightModeChanged hook and
        // then replays the pending runnables.
        if (isPortrait != portrait) {
            portrait = isPortrait;
            onNightModeChanged();
            Object pr = pendingRunnables;
            // pendingRunnables holds null, one Runnable, or an ItemList of them, as built by
            // addPendingRunnable, so both shapes are handled here.
            if (pr != null) {
                if (pr instanceof Runnable) {
                    ((Runnable) pr).run();
                } else if (pr instanceof ItemList) {
                    for (int i = 0; i < ((ItemList) pendingRunnables).size(); i++) {
                        ((Runnable) ((ItemList) pendingRunnables).get(i)).run();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The instance is removed from SeldezoBase's listeners first, so no global event reaches
        // it while it is being torn down.
        SeldezoBase.removeListener(this);
    	dismissToast();
    	// Both observers are detached from the global config. Otherwise the config would keep a
    	// reference to this destroyed Activity.
    	if (fontBoostObserver != null) {
            AppGlobals.config.fontBoost().removeObserver(fontBoostObserver);
            fontBoostObserver = null;
    	}
    	if (themeObserver != null) {
            AppGlobals.config.lightTheme().removeObserver(themeObserver);
            themeObserver = null;
    	}
    	super.onDestroy();
        // created is cleared only after super.onDestroy(), so isAlive() stays tied to finishing
        // until the framework teardown is done.
        created = false;
        unregisterFinishReceiver();

        Object pr = pendingRunnables;
        if (pr != null) {
            if (pr instanceof ItemList) {
                ((ItemList)pr).reset();
            }
            pendingRunnables = null;
        }
        
        // Undoes the beginUi from onCreate after 100 ms on the UI runner, not at once.
        if (needsReconnect) {
            needsReconnect = false;
            AppGlobals.getUiRunner().schedule(new Runnable() {
                @Override
                public void run() {
                    AppGlobals.getLazyValue().endUi();
                }
            }, 100);
        }

        // If the Activity is destroyed while still counted as visible, the count is dropped to
        // zero and the service that the first increment started is ended.
        if (visibleCount > 0) {
            visibleCount = 0;
            onVisibilityChanged();

            // paranoid safety net
            AppGlobals.getLazyValue().endService();
        }
    }

    /**
     * Displays an error message when there is no RECORD_AUDIO permission.
     */
    protected void showMicPermissionError() {
        // Does nothing on a finishing or destroyed screen, where showing a dialog would need a
        // window that is going away.
        if (!isAlive() || isFinishing()) {
            return;
        }

        // Any open dialog and context menu are closed first, so the error replaces them. A dialog
        // whose FlagHolder tag is set stays open.
        closeDialogAndMenu();        
        MessageFormatter t = AppGlobals.getDeviceInfo();
        
        String title = t.formatName("mic_permission_error");
        String message = AppGlobals.getDeviceInfo().formatName("mic_permission_error_info");
        
        final BaseDialogController dc = new BaseDialogController(true, true, true);
        dc.setMessage((CharSequence) message);
        // The dialog is stored in the shared dialog field, so isDialogShowing and dismissDialog
        // see it.
        dialog = dc.createDialog(this, title, null, lightTheme);

        dc.setPositiveButton(t.formatName("mic_permission_error_app_manager"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dc.dismiss();
                // The user may press the button after the screen starts to close, so the settings
                // screen opens only while this Activity is alive.
                if (isAlive()) {
                    ListUtils.openAppSettings(SeldezoActivityBase.this, getPackageName());
                }
            }
        });
        dc.setNegativeButton(t.formatName("button_close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dc.dismiss();
            }
        });
        
        dc.show();
        
        // Tags the dialog. closeDialogAndMenu reads a FlagHolder tag on the decor view to decide
        // whether a dialog may be dismissed.
        ListUtils.setDialogTag(dc.dialog, true);
    }
    
    /**
     * true increments the count and false decrements it, but never below zero. Only the 0→1 step
     * starts the tracker's service and only the 1→0 step ends it, and both call
     * onVisibilityChanged and updateState. Example: from 0, true, true, false gives 1 (start), 2,
     * then 1, with no stop.
     */
    public void updateVisibleCount(boolean skipDeactivation) {
        AppStateTracker tracker = AppGlobals.getLazyValue();
        if (visibleCount > 0 && !skipDeactivation) {
            visibleCount--;
            if (visibleCount == 0) {
                tracker.endService();
                onVisibilityChanged();
                tracker.updateState();
            }
        } else if (skipDeactivation) {
            visibleCount++;
            if (visibleCount == 1) {
                tracker.startService();
                onVisibilityChanged();
                tracker.updateState();
            }
        }
    }
    
    @TargetApi(27)
    public void setShowOnLockScreen(boolean value, boolean screenOn, boolean keepUnlocked, boolean dismissKeyguard) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        
        // On API 27 and above, the Activity methods are called as well, each in its own try so
        // that one failure does not skip the other. The window flags below are then applied on
        // every API level.
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            try {
                setTurnScreenOn(screenOn);
            } catch (Throwable ex) {
                AppGlobals.getFileStore().logError("Failed to turn the screen on", ex);
            }
            try {
                setShowWhenLocked(value);
            } catch (Throwable ex ) {
                AppGlobals.getFileStore().logError("Failed to show when locked", ex);
            }
        }
        
        // The same flag set is added or cleared, so a call with value=false and the same screenOn
        // and keepUnlocked arguments undoes an earlier call with value=true.
        int flags = ListUtils.buildWindowFlags(screenOn, keepUnlocked);
        if (value) {
            window.addFlags(flags);
        }
        else {
            window.clearFlags(flags);
        }
    }
    
    @SuppressLint("InflateParams")
    public void createActionBarButton(final MenuItem item, boolean showText,
        boolean applyDisabledAlpha, String code, IconStyle defaultStyle,
        LayoutBoundsListener layoutEvents) {
        
        // Only a menu item without an action view is converted, so calling this again for the same
        // item leaves the existing button in place.
        if(item != null && item.getActionView() == null)
        {
            CharSequence title = item.getTitle();
            Drawable icon = item.getIcon();

            boolean enabled = item.isEnabled();

            LinearLayoutEx layout = (LinearLayoutEx)getLayoutInflater().inflate(R.layout.actionbar_button, null);

            ImageViewEx iconView = (ImageViewEx)layout.findViewById(R.id.actionbar_button_icon);
            TextView textView = (TextView)layout.findViewById(R.id.actionbar_button_text);

            // The label is kept only for a non-empty title with showText set. Otherwise the
            // TextView is removed from the layout entirely.
            if (title != null && title.length() > 0 && showText)
            {
                textView.setText(title);
            }
            else
            {
                layout.removeView(textView);
            }

            if (icon != null || code != null)
            {
                // A RotatingDrawable is started here so that it spins while shown as a button.
                if (icon instanceof RotatingDrawable)
                {
                    RotatingDrawable rd = (RotatingDrawable)icon;
                    rd.start();
                }

                // An icon code takes priority over the item's drawable and is rendered with the
                // given IconStyle.
                if (code != null) {
                    ImageLoaderFacade.applyTextStyle(iconView, code, defaultStyle);
                } else {
                    iconView.setImageDrawable(icon);
                }
                iconView.setApplyDisabledAlpha(applyDisabledAlpha);
            }
            else
            {
                layout.removeView(iconView);
            }


            // The button takes the menu item's id, so it can be found by that id in the view tree.
            layout.setId(item.getItemId());
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Context context = view.getContext();
                    if (context instanceof Activity)
                    {
                        Activity activity = (Activity)context;
                        // A click is routed through the hosting Activity's onMenuItemSelected, so
                        // it reaches the same handler as an ordinary menu selection.
                        activity.onMenuItemSelected(Menu.NONE, item);
                    }
                }
            });

            // The title is used as the content description and the tooltip even when the label is
            // hidden, so an icon-only button still has a name.
            layout.setContentDescription(title);
            TooltipCompat.setTooltipText(layout, title);

            // The item's enabled state is copied once. A later setEnabled on the MenuItem does not
            // update this view.
            layout.setEnabled(enabled);
            layout.setFocusable(enabled);
            layout.setClickable(enabled);
            
            if (layoutEvents != null) {
                // The bounds callback reports the button's layout changes together with the menu
                // item id, so a listener can tell which button moved.
                layout.setLayoutEvents((v, left, top, right, bottom) ->
                        layoutEvents.onBoundsChanged(layout, item.getItemId(), left, top, right, bottom));
            }

            // The width wraps the content. The height comes from the theme attribute
            // actionBarButtonWidth, read from the layout's context.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ListUtils.getThemeDimension(layout.getContext(), R.attr.actionBarButtonWidth));
            layout.setLayoutParams(lp);

            item.setActionView(layout);
        }
    }

    /**
     * Subclasses return true to take part in the tracker's UI, visibility and activity accounting
     * in onCreate, onStart, onStop and onResume.
     */
    protected boolean isServiceRequired()
    {
    	return false;
    }
    /**
     * Besides its name, this also decides in onCreate whether the light-theme observer is
     * installed.
     */
    protected boolean isWakeLockRequired()
    {
    	return false;
    }
    private ConfigObserver themeObserver;
    
    @SuppressLint("PrivateResource")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The factory is installed before super.onCreate, since an inflater takes only one factory
		// and AppCompat's delegate sets its own during onCreate.
		LayoutInflaterCompat.setFactory2(inflater, new ListMenuInflaterFactory(this));
    	
        super.onCreate(savedInstanceState);
        
        displayScale = FontScaleHelper.applyFontScale(this);
        if (fontBoostObserver == null) {
        	
        	fontBoostObserver = new ConfigObserver() {
				
				@Override
				public void onChanged() {		
					// The config may notify from any thread, so the check is posted to the UI
					// runner. It also re-checks isAlive because the Activity may be gone by then.
					AppGlobals.uiRunner.post(new Runnable() {
						
						@Override
						public void run() {
							if (!isAlive())
								return;

			       	        float scale = displayScale;
			       	        // The Activity is recreated only when FontScaleHelper reports a change
			       	        // from the scale applied last. This avoids recreate loops when the
			       	        // value is set again unchanged.
			       	        if (!FontScaleHelper.fontScale.isFontScaleChanged(SeldezoActivityBase.this, scale)) {
			       	            return;
			       	        }
			       	        
			       	        String className = getClass().getSimpleName();
			       	        AppGlobals.getFileStore().logInfo("(FONTBOOST) Recreate " + className);
			       	        recreate();
						}
					});
				}
			};
        	
        	AppGlobals.config.fontBoost().addObserver(fontBoostObserver);
        }

        // The light-theme value is read once here and drives the bar colours and icon tint below.
        // lightTheme itself is set by subclasses through setLightTheme.
        boolean light = (Boolean) AppGlobals.config.lightTheme().getValue();
        
        if (isWakeLockRequired() && themeObserver == null)
        {
        	themeObserver = new ConfigObserver()
        	{
				
				@Override
				public void onChanged() {
					AppGlobals.uiRunner.post(new Runnable() {
						
						@Override
						public void run() {
							if (!isAlive())
								return;
							boolean isLight = (Boolean) AppGlobals.config.lightTheme().getValue();
							// The running theme is compared with the config value, and the
							// Activity is recreated only when they differ.
							if (lightTheme != isLight)
							{
								String className = getClass().getSimpleName();
								AppGlobals.getFileStore().logInfo("(THEME) Recreate " + className);
		       	        		recreate();
							}
						}
					});
				}
			};
			
            AppGlobals.config.lightTheme().addObserver(themeObserver);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemBarColor = ContextCompat.getColor(this, 
                light ? R.color.system_bar_light : R.color.system_bar_dark);
        
            // The inner version check repeats the outer one. Each bar step is in its own try so
            // that a failure on one device does not stop the rest of onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                if (window != null) {
                    try {
                        window.setStatusBarColor(systemBarColor);
                    } catch (Throwable ignored) {
                    }
        
                    try {
                        View view = findViewById(android.R.id.content);
                        if (view != null) {
                            int UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;
                            int uiOptions = view.getSystemUiVisibility();
                            // With the light theme the flag held in UI_FLAG_LIGHT_STATUS_BAR is
                            // set; otherwise it is cleared. Other visibility bits are kept.
                            uiOptions = light
                                ? uiOptions | UI_FLAG_LIGHT_STATUS_BAR
                                : uiOptions &~ UI_FLAG_LIGHT_STATUS_BAR;
                            view.setSystemUiVisibility(uiOptions);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The navigation bar gets the same light or dark treatment from API 26 (O), using
                // the flag held in UI_FLAG_LIGHT_NAV_BAR.
                int navBarColor = ContextCompat.getColor(this, 
                    light ? R.color.navigation_bar_light : R.color.navigation_bar_dark);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Window window = getWindow();
                    if (window != null) {
                        window.setNavigationBarColor(navBarColor);
                        
                        View view = findViewById(android.R.id.content);
                        if (view != null) {
                            int UI_FLAG_LIGHT_NAV_BAR = 0x00000010;
                            int uiOptions = view.getSystemUiVisibility();
                            uiOptions = light
                                ? uiOptions | UI_FLAG_LIGHT_NAV_BAR
                                : uiOptions &~ UI_FLAG_LIGHT_NAV_BAR;
                            view.setSystemUiVisibility(uiOptions);
                        }
                    }
                }
            }
        }

        // The AppCompat back arrow is tinted to match the theme and installed as the up indicator.
        // The drawable is changed only when there is an app bar to show it.
        Drawable back = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        int backTint = ContextCompat.getColor(this, 
            light ? R.color.ic_appbar_light : R.color.ic_appbar_dark);
        if (back != null) {
            ActionBar appBar = getSupportActionBar();
            if (appBar != null) {
                back.setColorFilter(backTint, PorterDuff.Mode.SRC_ATOP);
                appBar.setHomeAsUpIndicator(back);
            }
        }
        
        updateTaskDescription();
        
        Resources res = getResources();
        // The orientation is read from this Activity's configuration here, while
        // onConfigurationChanged asks SeldezoBase.isLandscape().
        boolean landscape = false;
        if (res != null) {
            Configuration cf = res.getConfiguration();
            if (cf != null && cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            }
        }
        portrait = !landscape;
        
        // The night mode at creation is remembered, so onResume can detect a change made while the
        // screen was away.
        nightMode = ThemeState.getInstance().isNightMode();
    		
        if (!created) {
            created = true;

            if (isFinishReceiverRequired() && (this.finishReceiver == null))
            {
                finishReceiver = new ActivityCloseReceiver(this);
                
                String action = getFinishAction();
                IntentFilter finishFilter = new IntentFilter(action);
                // If registration throws, the field is reset to null, so unregisterFinishReceiver
                // skips it later.
                try {
                    registerReceiver(finishReceiver, finishFilter);
                } catch (Throwable t) {
                    finishReceiver = null;
                }
            }
            
            initBase();
        }
        
        // beginUi runs at most once per instance, guarded by needsReconnect, and onDestroy ends
        // it.
        if (!needsReconnect && isServiceRequired() && isAlive()) {
            needsReconnect = true;
            AppGlobals.getLazyValue().beginUi();
        }
        
        // The tracker starts with the current multi-window state; onMultiWindowModeChanged keeps
        // it updated afterwards.
        AppGlobals.getLazyValue().setSuspended(ListUtils.isInMultiWindowMode(this));
    }

    protected void unregisterFinishReceiver() {
        // The field is cleared after unregistering, so a second call does nothing and does not
        // unregister twice.
        BroadcastReceiver receiver = this.finishReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.finishReceiver = null;
        }
    }

    @Override
    public void onAppInitialized() {
        updateTaskDescription();
    }
    
    protected void updateTaskDescription()
    {
    	// Task descriptions exist from API 21 (LOLLIPOP), so older devices skip this. The inner
    	// check repeats the outer one.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        String appShortName = com.seldezo.platform.AppInfo.getAppName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                // Sets the label and icon shown for this task in the recent-apps list. A failure
                // is logged and does not stop the caller.
                ActivityManager.TaskDescription taskInfo = new ActivityManager.TaskDescription(appShortName, R.mipmap.ic_launcher);
                setTaskDescription(taskInfo);
            }
            catch (Throwable ignored)
            {
                AppLog.logError("Failed to set task description", "entry", "Failed to set task description", ignored);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // exitActivity is scheduled 100 ms after the pause, pairing with enterActivity from
        // onResume. A quick pause and resume then still produces one enter and one exit each.
        if (resumeTaskPending) {
            resumeTaskPending = false;
            AppGlobals.getUiRunner().schedule(new Runnable() {
                @Override
                public void run() {
                    AppGlobals.getLazyValue().exitActivity();
                }
            }, 100);
        }

        // a pause right after a permission request is caused by the permission dialog
        long requestTime = lastResumeTime;
        // Example: request at elapsed 5,000 ms and pause at 5,400 gives 5,000 + 1,000 > 5,400, so
        // the flag is true. A pause at 6,200 is false. A value of 0 means no request was ever
        // made.
        resumedRecently = requestTime != 0L && requestTime + 1000L > TimeUtils.getElapsedMillis();
        if (resumedRecently) {
            // During a permission pause the count is raised and the ActivityTracker is not told
            // about the pause, so the app still counts as visible behind the system dialog.
            updateVisibleCount(true);
        } else {
            ActivityTracker.getInstance().onActivityPaused();
        }
    }
    
    @Override
    protected void onResume()
    {
    	try 
    	{
    		// A failure in the framework's onResume is logged, and the rest of this method still
    		// runs.
    		super.onResume();
    	}
    	catch (Throwable t)
    	{
    		AppGlobals.getFileStore().logError("Can't resume the activity", t);
    	}

        displayScale = FontScaleHelper.applyFontScale(this);
        resumed = true;
        
        // nightMode ^= true flips the stored flag and passes the new value, so the hook gets the
        // mode now in effect.
        if (nightMode != ThemeState.getInstance().isNightMode())
        	onStateChanged(nightMode ^= true);
        
        SeldezoBase.getInstance().restartAutoHideTimer();
        
        if (this.isServiceRequired())
        {
            // resumed was just set to true, so this inner check always passes here.
            if(resumed) 
            {
                if (!resumeTaskPending) {
                    resumeTaskPending = true;
                    AppGlobals.getLazyValue().enterActivity();
                }

                updateVolumeStream();
            }
        }

        if (resumedRecently) {
            // Undoes the increment from the permission pause. The flag stays set for 150 ms more,
            // so a permission request made in that window finds the screen not ready.
            updateVisibleCount(false);

            AppGlobals.getUiRunner().schedule(new Runnable() {
                @Override
                public void run() {
                    if (resumedRecently) {
                        resumedRecently = false;
                    }
                }
            }, 150);
        }
        
        // Runs on every resume. The matching onActivityPaused is skipped only for permission
        // pauses.
        ActivityTracker.getInstance().onActivityResumed();
    }
    
    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            // The field is cleared after dismissing, so a later dismissDialog does nothing.
            dialog.dismiss();
            this.dialog = null;
        }
    }
    
    /**
     * Closes the current alert dialog and the context menu if they're visible.
     * A dialog whose decor view is tagged with a set FlagHolder stays open.
     */
    protected void closeDialogAndMenu() {
        // The dialog is dismissed unless its decor view carries a FlagHolder whose value is true.
        // A dialog that is not showing is still dropped from the field.
        boolean dismiss = true;
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window != null) {
                View view = window.peekDecorView();
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag instanceof FlagHolder) {
                        FlagHolder holder = (FlagHolder)tag;
                        dismiss = !(holder.getValue());
                    }
                }
            }
        }
        
        if (dismiss) {
            dismissDialog();
        }
        
        closeContextMenu();
    }
    
    protected void onContactsPermission()
    {
    	// base implementation does nothing
    }
    
    protected void onAccountsPermission()
    {
    	// base implementation does nothing
    }
    
    protected void onStoragePermission()
    {
    	// base implementation does nothing
    }
    
    protected void onLocationPermission()
    {
    	// base implementation does nothing
    }
    
    protected void onPhoneStatePermission()
    {
    	// base implementation does nothing
    }
    
    /** The user's phone number was verified; screens that show the number override this. */
    public void onPhoneVerified(String number)
    {
    	// base implementation does nothing
    }
    
    /**
     * Returns true only when a system request was actually started. Nothing is asked on API below
     * 23 (M), while not resumed, or during the 150 ms after a permission pause, and then it
     * returns false.
     */
    public boolean requestPermissionsFlags(boolean friendly, int permissions, PermissionResultListener l)
    {
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return false;
    	
    	int requestable = PermissionHelper.getRequestablePermissions(permissions, this);
    	int missing;
   		
    	if(!resumed || resumedRecently)
    	{
    		// Gotta wait
    		missing = 0;
    	}
    	// Friendly request repeated within an hour: only the storage permissions, at most once an hour
    	else if(friendly && lastPermissionRequestTime != 0 && lastPermissionRequestTime + 3600000L > TimeUtils.getElapsedMillis())
    	{
    		// Only the bits in 0x180 are asked again, at most once per hour. Example: last request
    		// at 10,000 ms, now 20,000: inside the hour, so this branch runs. 384 is the same mask
    		// as 0x180.
    		if((requestable & 0x180) != 0 && (lastWarnTime == 0 || lastWarnTime + 3600000L <= SystemClock.elapsedRealtime()))
    		{
    			missing = PermissionHelper.getMissingPermissions(384);
    			lastWarnTime = SystemClock.elapsedRealtime();
    		}
    		else
    			missing = 0;
    	}
    	// Regular request
    	else
    	{
        	missing = PermissionHelper.getMissingPermissions(requestable);
        	
        	// A regular request that includes any bit of 0x180 starts the hourly limit for the
        	// friendly path above.
        	if((requestable & 0x180) != 0)
        		lastWarnTime = TimeUtils.getElapsedMillis();
    	}
    	
    	if(missing != 0)
    	{
    		// Only one listener is kept. A new request replaces an earlier listener that has not
    		// been called yet.
    		permissionCallback = l;
    		// The same time goes into both fields: one limits friendly repeats, and the other lets
    		// onPause recognise the dialog's pause.
    		lastPermissionRequestTime = lastResumeTime = TimeUtils.getElapsedMillis();
    		PermissionHelper.requestPermissions(this, missing);
    		return true;
    	}
    	return false;
    }
    
    private long lastPermissionRequestTime;
    private long lastWarnTime;
    private PermissionResultListener permissionCallback;
    
    /**
     * Handles permission flag 1. When PermissionHelper.canRequestCamera says so, no dialog is
     * shown: the flag is set and the listener gets 1 in its second argument, which
     * onRequestPermissionsResult fills with denied flags. Otherwise the permission is asked only
     * while resumed.
     */
    protected boolean requestPermissionsFor1(FlagHolder flag, PermissionResultListener l)
    {
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return false;
    	
    	if(PermissionHelper.canRequestCamera(this))
    	{
    		if(flag != null)
    			flag.setValue(true);
    		if(l != null)
    			l.onResult(0, 1);
    		return false;
    	}
    	
    	int missing = 0;
    	
    	if(resumed)
    		missing = PermissionHelper.getMissingPermissions(1);
    	
    	if(missing != 0)
    	{
    		permissionCallback = l;
    		lastPermissionRequestTime = lastResumeTime = TimeUtils.getElapsedMillis();
    		PermissionHelper.requestPermissions(this, missing);
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Same scheme for flag 2, checked with canRequestRecordAudio. It returns false with no dialog
	 * when that check passes or when the screen is not resumed.
	 */
	protected boolean requestPermissionsFor2(FlagHolder flag, PermissionResultListener l)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;
		
		if(PermissionHelper.canRequestRecordAudio(this))
		{
			if(flag != null)
				flag.setValue(true);
			if(l != null)
				l.onResult(0, 2);
			return false;
		}
		
		int missing = 0;
		
		if(resumed)
			missing = PermissionHelper.getMissingPermissions(2);
		
		if(missing != 0)
		{
			permissionCallback = l;
			lastPermissionRequestTime = lastResumeTime = TimeUtils.getElapsedMillis();
			PermissionHelper.requestPermissions(this, missing);
			return true;
		}
		return false;
	}
	
	/**
	 * Same scheme for flag 4, checked with canRequestWriteStorage.
	 */
	protected boolean requestPermissionsFor4(FlagHolder flag, PermissionResultListener l)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;
		
		if(PermissionHelper.canRequestWriteStorage(this))
		{
			if(flag != null)
				flag.setValue(true);
			if(l != null)
				l.onResult(0, 4);
			return false;
		}
		
		int missing = 0;
		
		if(resumed)
			missing = PermissionHelper.getMissingPermissions(4);
		
		if(missing != 0)
		{
			permissionCallback = l;
			lastPermissionRequestTime = lastResumeTime = TimeUtils.getElapsedMillis();
			PermissionHelper.requestPermissions(this, missing);
			return true;
		}
		return false;
	}

	/**
	 * Same scheme for flag 128, checked with canRequestFineLocation.
	 */
	protected boolean requestPermissionsFor128(FlagHolder flag, PermissionResultListener l)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;
		
		if(PermissionHelper.canRequestFineLocation(this))
		{
			if(flag != null)
				flag.setValue(true);
			if(l != null)
				l.onResult(0, 128);
			return false;
		}
		
		int missing = 0;
		
		if(resumed)
			missing = PermissionHelper.getMissingPermissions(128);
		
		if(missing != 0)
		{
			permissionCallback = l;
			lastPermissionRequestTime = lastResumeTime = TimeUtils.getElapsedMillis();
			PermissionHelper.requestPermissions(this, missing);
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    // Only request code 1000 is handled here. Any other code goes to the superclass, so other
	    // request codes keep working.
	    if (requestCode == 1000)
	    {
	    	int all = 0;
	    	int denied = 0;
	    	if(permissions != null && grantResults != null)
	    	{
	    		// Walks the shorter of the two arrays. Example: [CAMERA, RECORD_AUDIO] with
	    		// [GRANTED, DENIED] gives all = flag(CAMERA) and denied = flag(RECORD_AUDIO).
	    		for(int i = 0; i < Math.min(permissions.length, grantResults.length); i++)
	    		{
	    			if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
	    			{
	    				// Granted permissions are added to the mask first, and then the matching
	    				// subclass hook runs. Camera and record-audio have no hook.
	    				all |= PermissionHelper.permissionFlag(permissions[i]);
	    				
	    				if("android.permission.CAMERA".equals(permissions[i]))
	    				{
	    					// Nothing special needs to be done for camera
	    				}
	    				else if("android.permission.RECORD_AUDIO".equals(permissions[i]))
	    				{
	    					// Nothing special needs to be done for record audio
	    				}
	    				else if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i]))
	    				{
	    					onStoragePermission();
	    				}
	    				else if("android.permission.READ_PHONE_STATE".equals(permissions[i]))
	    				{
	    					onPhoneStatePermission();
	    				}
	    				else if("android.permission.READ_CONTACTS".equals(permissions[i]))
	    				{
	    					onContactsPermission();
	    				}
	    				else if("android.permission.GET_ACCOUNTS".equals(permissions[i]))
	    				{
	    					onAccountsPermission();
	    				}
	    				else if("android.permission.ACCESS_FINE_LOCATION".equals(permissions[i]))
	    				{
	    					onLocationPermission();
	    				}
	    			}
	    			else if(grantResults[i] == PackageManager.PERMISSION_DENIED)
	    			{
	    				denied |= PermissionHelper.permissionFlag(permissions[i]);
	    			}
	    		}
	    	}
	    	
	    	// The listener is called once with the granted and denied masks and then cleared. A
	    	// later result with no new request reaches no listener.
	    	PermissionResultListener callback = permissionCallback;
			if(callback != null)
			{
				callback.onResult(all, denied);
				permissionCallback = null;
			}

	    }
	    else
	    {
	    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	public void onUserInteraction()
	{
		// Any touch or key in this screen restarts SeldezoBase's auto-hide timer, as onResume
		// does.
		SeldezoBase.getInstance().restartAutoHideTimer();
	}
	
	protected boolean shouldCheckUpdate()
	{
		return false;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		started = true;
		
		// started is set even when the rest is skipped. The visibility accounting below runs once
		// per start and only for screens that require the service.
		if(contextStarted || !isServiceRequired())
			return;
			
		contextStarted = true;
		AppStateTracker tracker = AppGlobals.getLazyValue(); 
		
		tracker.beginVisible();

		// The visibility hook runs only if this screen is counted and the tracker has just reached
		// one visible screen.
		if ((visibleCount > 0) && tracker.getVisibleCount() == 1) {
			onVisibilityChanged();
		}
		if (shouldCheckUpdate()) {
			// Only screens whose shouldCheckUpdate returns true start the service in the
			// foreground here.
			new ServiceBinder().startForeground(this, false);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		started = false;
		
		// endVisible runs only when the matching beginVisible ran in onStart, so the tracker's
		// count stays balanced.
		if(!contextStarted)
			return;

		contextStarted = false;
		AppStateTracker tracker = AppGlobals.getLazyValue(); 
		tracker.endVisible();
		
		if ((visibleCount > 0) && tracker.getVisibleCount() == 0) {
			onVisibilityChanged();
		}
	}

	public void showActionBar(boolean show)
	{
		ActionBar bar = getSupportActionBar();
		if (bar == null)
			return;

		if(show)
			bar.show();
		else
			bar.hide();
	}

	/**
	 * Only stores the reference. The caller shows the dialog, and dismissDialog or the *IfCurrent
	 * helpers release it.
	 */
	protected void setDialog(Dialog dialog)
	{
		this.dialog = dialog;
	}

	/** Drops the references a screen keeps to views it builds, before it builds them again; screens add theirs. */
	public void resetViews()
	{
	}

	private ProgressDialogController cancelableProgress;

	/**
	 * Shows a progress dialog with the text in place of the current dialog. With onCancel, its
	 * Cancel button closes it and runs onCancel. hideProgress closes it.
	 */
	public void showProgress(CharSequence text, Runnable onCancel)
	{
		// The progress dialog takes the place of the current dialog, and the controller is kept so
		// that hideProgress can find it.
		dismissDialog();
		ProgressDialogController dlg = new ProgressDialogController() {
			@Override
			public void onCancel() {
				hideProgress();
				onCancel.run();
			}
		};
		cancelableProgress = dlg;
		// The Cancel button is shown only when onCancel is not null. The returned Dialog becomes
		// the current dialog.
		setDialog(dlg.showWithProgress(this, text, com.seldezo.platform.AppServices.getStrings().get("button_cancel"), onCancel != null, true, false));
	}

	/** The progress dialog showProgress(text, onCancel) shows, or null. */
	protected ProgressDialogController getCancelableProgress()
	{
		return cancelableProgress;
	}

	public void hideProgress()
	{
		ProgressDialogController dlg = cancelableProgress;
		// The field is cleared before dismissing, so the hideProgress call made from the cancel
		// handler, or any repeat call, does nothing.
		cancelableProgress = null;
		if (dlg != null) {
			// Only clears the shared dialog field when it still points at this progress dialog, so
			// a newer dialog is left alone.
			clearDialogIfCurrent(dlg.getDialog());
			dlg.dismiss();
		}
	}
	
    /**
	 * Starts an activity for result, optionally putting a boolean extra into the intent.
	 */
    protected boolean startActivityForResultWithFlag(Intent intent, int requestCode, String flag, boolean value) {
        // The extra is added only for a non-null key. The launch bypasses this class's
        // startActivityForResult override, but failures are caught and reported here in the same
        // way.
        if (flag != null) {
            intent.putExtra(flag, value);
        }

        try {
            super.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable t) {
            AppGlobals.getFileStore().logError("Failed to start an activity [" + intent.toString() + "]", t);
            String s = AppGlobals.getDeviceInfo().formatName("error_unknown");
            Svc.showMessage(s, null);
            return false;
        }
    }
	
    protected void dismissDialogIfCurrent(BaseDialogController controller) {
        if (controller == null) {
            return;
        }
        // Dismisses only when the controller's dialog is the current one. A replaced controller is
        // neither dismissed nor able to clear the newer dialog.
        if (this.dialog == controller.dialog) {
            this.dialog = null;
            controller.dismiss();
        }
    }

    protected void clearDialogIfCurrent(Dialog dialog) {
        if (this.dialog != null && dialog == this.dialog) {
            this.dialog = null;
        }
    }
    
    protected void onRefreshEnd() {
	}

	protected void onRefreshStart() {
	}
	
    @Override
    public void onRefresh() {
        // On a live screen both hooks run back to back, start then end, with nothing between them
        // in this class.
        if (!isAlive()) {
            return;
        }

        onRefreshStart();
        onRefreshEnd();
    }

	/**
	 * The scale applied at the last onCreate, onResume or configuration change. The fontBoost
	 * observer compares against it.
	 */
	private float displayScale;
	private ConfigObserver fontBoostObserver;
	
	/**
	 * Holds the current toast popup weakly, so the Activity does not keep the window alive after
	 * it is gone.
	 */
	WeakReference toastWindowRef;
	StatusItem toastCallback;
	
	private void dismissToast()
	{
		// The fields are cleared before dismissing. The popup's dismiss listener then finds
		// toastCallback null, so the callback is refreshed only once, below.
		WeakReference popup = toastWindowRef;
		StatusItem callback = toastCallback;
		
		toastWindowRef = null;
		toastCallback = null;
		
		SeldezoActivityBase.dismissToastPopup(popup, callback);
	}
	
    /**
     * A package-level entry to the same dismissal, for callers holding a popup reference and
     * callback of their own.
     */
    static void dismissToastRef(WeakReference popup, StatusItem callback) {
        dismissToastPopup(popup, callback);
    }
	
	private static void dismissToastPopup(WeakReference popup, StatusItem callback)
	{
		PopupWindow window = null;
		
		if(popup != null)
			window = (PopupWindow)popup.get();
		
		if(window != null)
		{
			try
			{
				window.dismiss();
			}
			catch (Throwable t)
			{
			}
		}
		
		if(callback != null)
		{
			// The callback is refreshed even when the popup is already gone, so its owner still
			// learns the toast has ended.
			callback.refresh();
		}
	}
	
	@SuppressLint("InflateParams")
	void showToastInternal(CharSequence textString, Drawable bitmap, int duration, StatusItem status)
	{
		if(!isAlive())
			return;
		
		// A call from another thread is reposted to the main thread with the same arguments,
		// because views may be inflated and shown only there.
		if(getMainLooper().getThread().getId() != Thread.currentThread().getId())
		{
			final CharSequence postedText = textString;
			final Drawable postedBitmap = bitmap;
			final int postedDuration = duration;
			final StatusItem postedStatus = status;
			SeldezoBase.getInstance().postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					showToastInternal(postedText, postedBitmap, postedDuration, postedStatus);
				}
			}, 0);
			return;
		}
		
		int d = duration;
		// A status position above zero overrides the duration. Any value below 1 falls back to
		// 4000 ms. Example: duration 0 with position 2500 gives 2500, and duration 0 with no
		// status gives 4000.
		if(status != null)
		{
			int position = status.getPosition();
			if(position > 0)
				d = position;
		}
		
		if(d < 1)
			d = 4000;

		View window = getWindow().peekDecorView();
		
		if(window == null)
			return;
		
		View content = window.findViewById(android.R.id.content);
		
		// Without a window token the content is not attached, and a popup could not be shown on
		// it, so the toast is dropped.
		if(content == null || content.getWindowToken() == null)
			return;

        // A status item supplies its own text and icon, replacing the arguments.
        if (status != null) {
            textString = status.getStatusText();
            bitmap = status.getIcon();
        }

	    LinearLayoutEx layout = null;
        
        try {
            layout = (LinearLayoutEx)this.getLayoutInflater().inflate(R.layout.toast, null);
        }
        catch (Throwable t) {
        }
        
        if(layout == null)
        	return;
        
		// Without a status item, one is built from the text, icon and duration, so the popup
		// always has a callback to refresh.
		if(status == null)
			status = new SimpleChooserItem(this, textString, bitmap, d);
        
		fillToastView(layout, textString, bitmap);
		
		// The view keeps only a weak reference to its status, so the layout does not keep it
		// alive.
		layout.setTag(new WeakReference(status));
		// hold ref to make sure popup and its callback are dismissed before showing the new popup
		WeakReference beingDismissed = toastWindowRef;
		StatusItem beingDismissedCallback = toastCallback;
		// The old references are handed to ViewAttachListener and cleared here, so the
		// dismissToast inside showPopupInternal does not touch them.
		toastWindowRef = null;
		toastCallback = null;
		layout.setAttachEvents(new ViewAttachListener(this, beingDismissed, beingDismissedCallback, status));
		
		showPopupInternal(layout, d, status);
	}
	
	public void showToast(CharSequence text)
	{
		// Clears any current toast before showing the new one with the default 4000 ms.
		dismissToast();
		dismissToast();
		showToastInternal(text, null, 4000, null);
	}

	/** The screens' name for showToast. */
	public void showMessage(CharSequence text)
	{
		showToast(text);
	}

	/** Shows an error text as a toast; an empty text shows nothing. */
	public void showError(CharSequence text)
	{
		if (!android.text.TextUtils.isEmpty(text))
			showToast(text);
	}
	
	public void showToastWithIcon(CharSequence text, Drawable icon)
	{
		dismissToast();
		showToastInternal(text, icon, 4000, null);
	}
	
	/**
	 * Passes a zero duration, so the status position, or else the 4000 ms default, sets how long
	 * the popup stays.
	 */
	public void showToastWithCallback(StatusItem status)
	{
		dismissToast();
		showToastInternal(null, null, 0, status);
	}
	
	/**
	 * Shows any view as a toast-style popup for position milliseconds. There is no status
	 * callback, and values below 1 are not replaced here.
	 */
	public void showPopupView(View view, int position)
	{
		showPopupInternal(view, position, null);
	}
	
	@SuppressLint("RtlHardcoded")
	public static void fillToastView(View layout, CharSequence text, Drawable bitmap)
	{
		TextView textView = (TextView)layout.findViewById(R.id.text);
        ImageView imageView = (ImageView)layout.findViewById(R.id.icon);

        if (textView != null) {
            // The text view is hidden when the text is empty, so an icon-only toast has no blank
            // line.
            textView.setVisibility(MediaUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
            // The vertical gravity bits are kept and the horizontal part is replaced: LEFT when an
            // icon is shown next to the text, otherwise CENTER_HORIZONTAL.
            int newGravity = textView.getGravity() & ~Gravity.HORIZONTAL_GRAVITY_MASK;
            textView.setGravity(newGravity|((imageView != null) && (bitmap != null) ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL));
        }

        if (imageView != null) {
            imageView.setVisibility((bitmap != null) ? View.VISIBLE : View.GONE);
            imageView.setImageDrawable(bitmap);
        }
	}
	
	private void showPopupInternal(final View customView, final int duration, final StatusItem status)
	{
		if(getMainLooper().getThread().getId() != Thread.currentThread().getId())
		{
			SeldezoBase.getInstance().postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					showPopupInternal(customView, duration, status);
				}
			}, 0);
			return;
		}

		if(!isAlive() || isFinishing())
		{
			return;
		}
				
		WeakReference frame = null;
		
		View window = getWindow().peekDecorView();
		if(window != null && !isFinishing() && isAlive())
		{
			View content = window.findViewById(android.R.id.content);
			
			if(content != null)
			{
				try
				{
					// Tapping the popup dismisses it through dismissToast, which also refreshes
					// its callback.
					customView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dismissToast();
						}
					});
					final PopupWindow popup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popup.setAnimationStyle(android.R.style.Animation_Toast);
					// The popup is anchored at the bottom centre of the content view, with the
					// system toast animation.
					popup.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() 
					{
						@Override
						public void onDismiss() 
						{
							StatusItem callback = toastCallback;
							if(callback != null)
							{
								callback.refresh();
							}
							toastCallback = null;
						}
					});
					frame = new WeakReference<>(popup);
					// Dismissal is posted duration milliseconds later on SeldezoBase's runner. A
					// failure there, for example after the window is gone, is ignored.
					SeldezoBase.getInstance().postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								popup.dismiss();
							}
							catch(Throwable t)
							{
							}
						}
					}, duration);
				}
				catch(Throwable t)
				{
					AppGlobals.getFileStore().logWarning("Can't show popup (" + t.getClass().getName() + "; " + t.getMessage() + ")");
				}
			}
		}
		
		// Any earlier toast still in the fields is dismissed before the new one is recorded. If
		// showing failed, frame stays null and only the callback is kept.
		dismissToast();
		toastWindowRef = frame;
		toastCallback = status;
		
		if(status != null)
		{
			// The status item gets a PopupDismisser for this Activity, so the status can close its
			// own popup.
			status.setObserver(new PopupDismisser(this));
		}
	}

	/**
	 * Each of the three overloads passes the window to ListUtils.setRealWearHomeButton after the
	 * content is set, whichever way the content is supplied.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		super.setContentView(layoutResID);
		
		ListUtils.setRealWearHomeButton(getWindow());
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		
		ListUtils.setRealWearHomeButton(getWindow());
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		
		ListUtils.setRealWearHomeButton(getWindow());
	}

	protected Dialog dialog;
	
	/**
	 * Holds one Runnable directly or an ItemList once there are two or more.
	 * onConfigurationChanged replays it, and onDestroy resets it.
	 */
	private Object pendingRunnables;

	public void removePendingRunnable(Runnable r) {
		Object pr = pendingRunnables;
		if (pr == null) {
			return;
		}

		// A single stored runnable is removed by identity. In a list it is found with locate and
		// removed. A list is not turned back into a single value.
		if (pr == r) {
			pendingRunnables = null;
			return;
		}

		if (pr instanceof ItemList) {
			ItemList list = (ItemList)pr;
			int index = list.locate(r);
			if (index >= 0) {
				list.remove(index);
			}
		}
	}
	
	public void addPendingRunnable(Runnable r) {
        // Nothing is stored on a screen that is not alive, since onDestroy would only drop it.
        if (r == null || !isAlive()) {
            return;
        }
		
		Object pr = pendingRunnables;
		if (pr == null) {
			pendingRunnables = r;
			return;
		}
		
		if (pr instanceof ItemList) {
			ItemList list = (ItemList)pr;
			// Duplicates are skipped, so a runnable added twice runs once per orientation change.
			if (list.locate(r) < 0) {
				list.add(r);
			}
			return;
		}
		
		if (pr == r) {
			return;
		}
		
		// When a second, different runnable arrives, the single value is moved into a new
		// ObjectList that already holds the first one.
		ItemList list = new ObjectList(pr);
		pendingRunnables = list;
		list.add(r);
	}

	/** Runs action on this activity's UI thread: at once when called there, queued otherwise. */
	public void runAction(Runnable action) {
		runOnUiThread(action);
	}

	protected void updateVolumeStream()
	{
		PlaybackController playback = ServiceLocator.getRoster();
		if (playback == null)
			return;
		
		// The playback controller's getRetries value is used as the Activity's volume control
		// stream. The call is skipped when it matches the cached value, so the log line appears
		// only on a real change.
		int newVolumeControlStream = playback.getRetries();
		if (volumeStream == newVolumeControlStream)
			return;
		
		volumeStream = newVolumeControlStream;
		
		setVolumeControlStream(newVolumeControlStream);
		
		String label = playback.getLabel(newVolumeControlStream);
		
		AppGlobals.getFileStore().logInfo("(AUDIO) Volume stream type is " + label);
	}

	@Override
	public void onEvent(Event event) 
	{
		// Only event types 109 and 159 are acted on, and all others are ignored.
		switch(event.getType())
		{
		case 109:
            updateVolumeStream();
			break;
		case 159:
			updateTaskDescription();
			break;
		}
	}

	/**
	 * Passes key presses to the PTT key router first.
	 * Returns true to tell Android we handled this and it shouldn't adjust the volume itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the PTT router only while the screen is alive. If the router consumes the
        // event, the key stops here. Otherwise the default handling runs, and an
        // IllegalStateException from it is logged and reported as not handled.
        PttInput router = Analytics.getPttInput();

        if (isAlive() && (router != null)) {
            int result = router.onKeyEvent(event) ? 0 : 3;
            if (result == 0 || result == 1) {
                return true;
            }
            if (result == 2) {
                return false;
            }
            try {
                return super.onKeyDown(keyCode, event);
            } catch (IllegalStateException ex) {
                AppGlobals.getFileStore().logError("Activity.onKeyDown threw an exception", ex);
                return false;
            }
        }

        return false;
    }
	
	/**
	 * Ignores multiple presses of keys bound to PTT buttons.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
        // The key code is normalised before lookup, and the normalised code is also what gets
        // passed to super.
        keyCode = KeyPttButton.normalizeKeyCode(keyCode);

        KeyPttButton button = null;

        if (AppGlobals.getNetwork() != null) {
            ButtonManager input = AppGlobals.getPttButtons();
            // Media keys are matched against the headset-hook or media buttons, and other keys
            // against plain key buttons. This happens only when AppGlobals has a network object.
            button = KeyPttButton.isMediaKey(keyCode)
                ? (KeyPttButton.isHeadsetHookKey(keyCode) ? input.getHeadsetHookButton() : input.getMediaButton(keyCode))
                : input.getKeyButton(keyCode);
        }

        if (button != null) {
            AppGlobals.getFileStore().logInfo("Ignore multi press");
            return true;
        }
        
        try {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        } catch (Throwable ex) {
            // Any exception from the default handling is swallowed and the event reported as
            // handled.
            return true;
        }
	}
	
	/**
	 * Passes key releases to the PTT key router first.
	 * Returns true to tell Android we handled this and it shouldn't adjust the volume itself.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
        PttInput router = Analytics.getPttInput();

		if (isAlive() && (router != null)) {
            int result = router.onKeyEvent(event) ? 0 : 3;
            if (result == 0 || result == 1) {
                return true;
            }
            // The same routing as onKeyDown. isAlive is checked again before the default handling
            // runs.
            if (result == 2 || !isAlive()) {
                return false;
            }
            try {
                return super.onKeyUp(keyCode, event);
            } catch (IllegalStateException ex) {
                AppGlobals.getFileStore().logError("Activity.onKeyUp threw an exception", ex);
                return false;
            }
		}

		return false;
	}

    @Override
    public void onMultiWindowModeChanged(boolean value) {
        super.onMultiWindowModeChanged(value);

        AppStateTracker tracker = AppGlobals.getLazyValue();
        // The tracker is updated and logged only when the suspended state actually changes.
        // onCreate sets the starting value.
        if (tracker.isSuspended() != value) {
            tracker.setSuspended(value);
            AppGlobals.getFileStore().logInfo("Multi window mode " + (value ? "active" : "inactive"));
            tracker.updateState();
        }
    }

	@Override
	public void startActivity(Intent intent)
	{
        // Both startActivity overloads go through startActivitySafely, so a missing target is
        // logged and shown to the user instead of crashing.
        startActivitySafely(intent, null);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) 
	{
        startActivityForResultSafely(intent, requestCode, null);
	}

    @Override
    public void startActivity(Intent intent, Bundle options) {
        startActivitySafely(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startActivityForResultSafely(intent, requestCode, options);
    }

    private boolean startActivitySafely(Intent intent, Bundle options) {
        try {
            super.startActivity(intent, options);
            // Called only after a successful launch. It tells the ActivityTracker to ignore the
            // transition this launch causes.
            ActivityTracker.getInstance().ignoreNextTransition();
            return true;
        } catch (Throwable t) {
            AppGlobals.getFileStore().logError("Failed to start an activity [" + intent.toString() + "]", t);
            String s = AppGlobals.getDeviceInfo().formatName("error_unknown");
            Svc.showMessage(s, null);
            return false;
        }
    }

    /**
     * Same handling as startActivitySafely, but no result is returned to the caller.
     */
    private void startActivityForResultSafely(Intent intent, int requestCode, Bundle options) {
        try {
            super.startActivityForResult(intent, requestCode, options);
            ActivityTracker.getInstance().ignoreNextTransition();
        } catch (Throwable t) {
            AppGlobals.getFileStore().logError("Failed to start an activity [" + intent.toString() + "]", t);
            String s = AppGlobals.getDeviceInfo().formatName("error_unknown");
            Svc.showMessage(s, null);
        }
    }

    /**
     * Replaces the menu item with an app bar button view.
     */
    public void setMenuItemAction(MenuItem mi, boolean showText, boolean applyDisabledAlpha, String iconCode)
    {
    	// Uses the app-bar icon style and no bounds listener.
    	createActionBarButton(mi, showText, applyDisabledAlpha, iconCode, IconStyle.APPBAR, null);
    }
}
