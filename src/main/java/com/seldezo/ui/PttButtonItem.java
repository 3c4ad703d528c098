/*
 * Renders one PTT button as a list row. getView reuses or inflates the row, then derives each part
 * from the button. The main icon comes from the handler's ordinal, and the mode text follows a
 * fixed precedence. A Bluetooth signal or error icon is shown, with a lock icon as fallback, plus
 * up to three contact labels from ContactLabels. Every optional view is either filled and shown or
 * set to GONE, so a recycled row keeps nothing from its previous button.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.collections.Counter;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.ptt.BluetoothButtonBase;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.platform.ptt.KeyPttButton;
import com.seldezo.platform.ptt.SettingPttButton;
import com.seldezo.platform.ptt.VoxPttButton;

import net.beltator.R;

/**
 * An item that represents a PttButton in a list.
 */
public class PttButtonItem implements ListRow {
    
    // Ptt button itself.
    private PttButton button;

    /**
     * button may be null; getView then returns the row without binding it.
     */
    public PttButtonItem(PttButton button) {
        this.button = button;
    }

    public PttButton getButton() {
        return button;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The row is inflated with a null parent, so the layout's root parameters are not resolved
        // against the list.
        View view = (convertView != null) ? convertView:
            LayoutInflater.from(parent.getContext()).inflate(R.layout.ptt_button, null);

        if (button == null) {
            return view;
        }

        View buttonLayout = view;
        MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
        String name = button.getDisplayName();
        ButtonSource s = button.getHandler();
        // Without app resources the row is returned before anything is bound.
        if (SeldezoBase.getInstance().getResources() == null) {
            return buttonLayout;
        }

        // Button icon based on the ordinal of the PTT button source.
        String image = null;
        // Ordinals not listed here, such as 1 or 18, leave image null.
        switch (s.ordinal()) {
        case 0:
            image = "ic_ptt_screen";
            break;
        case 6:
            image = "ic_ptt_emergency";
            break;
        case 7:
            image = "ic_ptt_hardware";
            break;
        case 8:
        case 13:
        case 16:
            image = "ic_ptt_bluetooth";
            break;
        case 9:
            image = "ic_ptt_media";
            break;
        case 10:
        case 11:
        case 12:
            image = "ic_ptt_headset";
            break;
        case 14:
            image = "ic_ptt_code";
            break;
        case 15:
            image = "ic_ptt_plantronics";
            break;
        case 17:
            image = "ic_ptt_dellking";
            break;
        case 19:
            image = "ic_ptt_vox";
            break;
        default:
            image = null;
            break;
        }

        // "Additional text" represents the button mode.
        String additionalText;
        // An enabled Headset1 setting button gets the toggle text ahead of every other rule. The
        // cast assumes every Headset1 button is a SettingPttButton.
        if ((button.getHandler() == ButtonSource.Headset1) && (((SettingPttButton) button).isSettingEnabled())) {
            additionalText = deviceInfo.formatName("advanced_key_action_type_toggle");
        }  else if (button.isAvailable(0)) {
            // Special case for emergency buttons is to always show an emergency label.
            additionalText = deviceInfo.formatName("advanced_key_action_type_emergency");
        } else if (button.getHandler() == ButtonSource.Vox) {
            // Vox buttons are labelled by hold-to-talk: true gives the "shown" text and false
            // gives the "hidden" text.
            VoxPttButton pttButton = (VoxPttButton)button;
            additionalText = deviceInfo.formatName(pttButton.isHoldToTalk()
                ? "advanced_key_action_type_shown"
                : "advanced_key_action_type_hidden");
        } else {
            // Label by the ordinal of the button mode.
            switch (button.getMode().ordinal()) {
            // Mode ordinal 1 gives the ptt text, 2 and 3 give the toggle text, and 4 gives the
            // disabled text. Any other ordinal leaves additionalText null, which hides the mode
            // line.
            case 1:
                additionalText = deviceInfo.formatName("advanced_key_action_type_ptt");
                break;
            case 2:
            case 3:
                additionalText = deviceInfo.formatName("advanced_key_action_type_toggle");
                break;
            case 4:
                additionalText = deviceInfo.formatName("advanced_key_action_type_disabled");
                break;
            default:
                additionalText = null;
                break;
            }
        }

        // For Bluetooth buttons show an additional status icon: an error icon for
        // disconnected buttons, and a signal strength icon for connected buttons.
        String icon = null;
        // Only these three handlers get a status icon, and the casts assume their buttons are
        // BluetoothButtonBase. A disconnected button gets the error icon.
        if ((s == ButtonSource.BluetoothSPP) || (s == ButtonSource.BluetoothLE) || (s == ButtonSource.RennoTia)) {
            if (((BluetoothButtonBase)button).isConnected()) {
                Counter strength = ((BluetoothButtonBase)button).getSignalStrength();
                // A connected button with no strength reading shows four bars, except BluetoothLE,
                // which shows the unknown icon.
                if (strength == null) {
                    icon = "ic_wireless_signal_4_bar";
                    if (s == ButtonSource.BluetoothLE) { // BT LE - signal strength unknown.
                        icon = "ic_wireless_signal_unknown";
                    }
                } else {
                    // Counts 0 to 3 map to that many bars. A count of 4, or any other count such
                    // as 7 or -1, shows four bars.
                    switch (strength.getCount()) {
                    case 3:
                        icon = "ic_wireless_signal_3_bar";
                        break;
                    case 2:
                        icon = "ic_wireless_signal_2_bar";
                        break;
                    case 1:
                        icon = "ic_wireless_signal_1_bar";
                        break;
                    case 0:
                        icon = "ic_wireless_signal_0_bar";
                        break;
                    case 4:
                    default:
                        icon = "ic_wireless_signal_4_bar";
                        break;
                    }
                }
            } else {
                icon = "ic_wireless_signal_error";
            }
        }

        // Secondary icon: the Bluetooth status, or a lock for locked buttons.
        Drawable bluetooth = (icon != null) ? ImageLoader.loadDrawable(icon) : null;
        // The lock icon is considered only when no status icon was loaded. An assigned
        // KeyPttButton or an enabled SettingPttButton gets it, and instanceof guards these casts.
        if (bluetooth == null) {
            if ((button instanceof KeyPttButton) && (((KeyPttButton) button).isAssigned())) {
                bluetooth = ImageLoader.loadDrawable("ic_locked");
            }
        }
        if (bluetooth == null) {
            if ((button instanceof SettingPttButton) && (((SettingPttButton) button).isSettingEnabled())) {
                bluetooth = ImageLoader.loadDrawable("ic_locked");
            }
        }

        // Contact labels.
        ClientSession client = SeldezoBase.getInstance().getClient();
        // Indexes 0, 1 and 2 fill the three contact lines; an empty label hides its line.
        CharSequence contact1 = ContactLabels.formatSender(button, client, 0);
        CharSequence contact2 = ContactLabels.formatSender(button, client, 1);
        CharSequence contact3 = ContactLabels.formatSender(button, client, 2);

        // Set everything up.

        Drawable buttonImage = ImageLoader.loadDrawable(image);

        TextView buttonName = buttonLayout.findViewById(R.id.buttonName);
        TextView buttonMode = buttonLayout.findViewById(R.id.buttonMode);
        TextView buttonContact1 = buttonLayout.findViewById(R.id.buttonContact1);
        TextView buttonContact2 = buttonLayout.findViewById(R.id.buttonContact2);
        TextView buttonContact3 = buttonLayout.findViewById(R.id.buttonContact3);
        ImageViewEx buttonImageView = buttonLayout.findViewById(R.id.buttonImage);
        ImageViewEx buttonSecondaryImageView = buttonLayout.findViewById(R.id.buttonSecondaryImage);

        // Each view is set both ways because convertView may be a recycled row. Hiding an empty
        // part keeps the previous button's text or icon from showing.
        if (name != null) {
            buttonName.setText(name);
            buttonName.setVisibility(View.VISIBLE);
        } else {
            buttonName.setVisibility(View.GONE);
        }

        if (additionalText != null) {
            buttonMode.setText(additionalText);
            buttonMode.setVisibility(View.VISIBLE);
        } else {
            buttonMode.setVisibility(View.GONE);
        }

        if (buttonImage != null) {
            buttonImageView.setImageDrawable(buttonImage);
            buttonImageView.setVisibility(View.VISIBLE);
        } else {
            buttonImageView.setVisibility(View.GONE);
        }

        if (bluetooth != null) {
            buttonSecondaryImageView.setImageDrawable(bluetooth);
            buttonSecondaryImageView.setVisibility(View.VISIBLE);
        } else {
            buttonSecondaryImageView.setVisibility(View.GONE);
        }

        if (!Strings.isEmpty(contact1)) {
            buttonContact1.setText(contact1);
            buttonContact1.setVisibility(View.VISIBLE);
        } else {
            buttonContact1.setVisibility(View.GONE);
        }

        if (!Strings.isEmpty(contact2)) {
            buttonContact2.setText(contact2);
            buttonContact2.setVisibility(View.VISIBLE);
        } else {
            buttonContact2.setVisibility(View.GONE);
        }

        if (!Strings.isEmpty(contact3)) {
            buttonContact3.setText(contact3);
            buttonContact3.setVisibility(View.VISIBLE);
        } else {
            buttonContact3.setVisibility(View.GONE);
        }

        return buttonLayout;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
