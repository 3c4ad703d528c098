package com.seldezo.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts the manifest's activities set as content or inflate themselves inflate in the app (the manifest's
 * Application, started) and its theme; data-binding ones also bind.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    private static final int[] LAYOUTS = {
        R.layout.actionbar_button, R.layout.toast, R.layout.dialog_password, R.layout.menu_check,
        R.layout.activity_app, R.layout.dialog_edit_text, R.layout.activity_about, R.layout.activity_accounts,
        R.layout.activity_add_account, R.layout.activity_add_channel, R.layout.dialog_add_ptt_button,
        R.layout.activity_add_user, R.layout.activity_adhoc_users, R.layout.activity_advanced_settings,
        R.layout.spinner_drop_item, R.layout.spinner_view_item, R.layout.activity_change_password,
        R.layout.activity_channel_admin_user_list, R.layout.activity_find_channel, R.layout.activity_gallery,
        R.layout.history_gallery_landscape, R.layout.history_gallery_portrait, R.layout.activity_import_users,
        R.layout.activity_initial_setup, R.layout.activity_location, R.layout.activity_mesh_profile,
        R.layout.mesh_user_profile_action_buttons, R.layout.mesh_user_profile_edit_toolbar,
        R.layout.mesh_user_profile_info_rows, R.layout.activity_pick_contact, R.layout.contacts,
        R.layout.contacts_page, R.layout.contacts_tabs, R.layout.activity_private_info,
        R.layout.activity_ptt_button_configure, R.layout.activity_ptt_buttons, R.layout.activity_qr_capture,
        R.layout.activity_qr_display, R.layout.activity_report, R.layout.activity_report_problem,
        R.layout.activity_reputation, R.layout.activity_send_alert, R.layout.activity_share, R.layout.activity_signin,
        R.layout.activity_two_factor, R.layout.activity_signup, R.layout.activity_third_party_info,
        R.layout.activity_list, R.layout.activity_camera_capture, R.layout.activity_camera_preview,
        R.layout.activity_camera_preview_landscape, R.layout.activity_camera_preview_reverse_landscape,
        R.layout.activity_camera_preview_reverse_portrait, R.layout.activity_camera_crop,
        R.layout.activity_camera_crop_landscape, R.layout.activity_camera_crop_reverse_landscape,
        R.layout.activity_camera_crop_reverse_portrait, R.layout.activity_settings_appearance,
        R.layout.activity_settings_audio, R.layout.activity_settings_behavior,
        R.layout.activity_settings_notifications, R.layout.activity_settings_root, R.layout.activity_profile,
        R.layout.activity_announcement, R.layout.activity_settings_history, R.layout.settings_item,
        R.layout.activity_location_tracking, R.layout.activity_start_shift, R.layout.dialog_emergency_countdown,
        R.layout.dialog_emergency_exit, R.layout.dialog_end_shift,
    };

    @Test
    public void activityLayoutsInflate() {
        inflateAll();
    }

    @Test
    @Config(qualifiers = "land")
    public void activityLayoutsInflateInLandscape() {
        inflateAll();
    }

    private static void inflateAll() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.White);
        List<String> failed = new ArrayList<>();
        for (int layout : LAYOUTS) {
            String name = context.getResources().getResourceEntryName(layout);
            try {
                FrameLayout parent = new FrameLayout(context);
                LayoutInflater.from(context).inflate(layout, parent, true);
                View root = parent.getChildAt(0);
                if (root.getTag() instanceof String && ((String) root.getTag()).startsWith("layout")
                        && DataBindingUtil.bind(root) == null) failed.add(name + ": no binding");
            } catch (Exception | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + e.getMessage() + "\n    cause: " + cause);
            }
        }
        assertTrue("Layouts that don't inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
