package com.seldezo.ui.signin;

import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.events.Event;

/**
 * The server asks for a second sign-in factor (event 173): the sign-in screen opens the
 * two-factor screen with the address the code went to and how the sign-in was started.
 */
public class TwoFactorEvent extends Event {
    public static final int TYPE = 173;

    private final String email;
    private final SignInContext signInContext;
    private final SignInMethod signInType;

    public TwoFactorEvent(String email, SignInContext signInContext, SignInMethod signInType) {
        super(TYPE);
        this.email = email;
        this.signInContext = signInContext;
        this.signInType = signInType;
    }

    /** Where the code was sent. */
    public String getEmail() {
        return email;
    }

    public SignInContext getSignInContext() {
        return signInContext;
    }

    public SignInMethod getSignInType() {
        return signInType;
    }
}
