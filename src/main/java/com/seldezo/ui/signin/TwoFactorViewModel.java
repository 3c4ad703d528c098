package com.seldezo.ui.signin;

import com.seldezo.platform.plugins.PluginViewModel;

/**
 * The view model of the two-factor sign-in screen: SigninActivity opens it in a PlugInActivity
 * (layout activity_two_factor, its toolbar the screen's action bar) when the server asks for a
 * second sign-in factor (TwoFactorEvent, event 173). The request carries the address the code
 * went to, how the sign-in was started and the sign-in form's contents (ActivityRequest.parameters).
 */
public class TwoFactorViewModel extends PluginViewModel {
}
