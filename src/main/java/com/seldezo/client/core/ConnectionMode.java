package com.seldezo.client.core;

/**
 * Why a sign-in runs: a new account being added, a normal sign-in, or a switch between accounts.
 */
public enum ConnectionMode {
    SIGN_IN,
    ADD_ACCOUNT,
    SWITCH_ACCOUNT
}
