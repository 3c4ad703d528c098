/*
 * Maps list positions to stored int values, with labels and optional hints.
 */
package com.seldezo.ui.profile;

public interface ProfileOptions {
    int getCount();
    int getValue(int position);
    int getPosition(int value);
    CharSequence getLabel(int position);
    CharSequence getHint(int position);
}
