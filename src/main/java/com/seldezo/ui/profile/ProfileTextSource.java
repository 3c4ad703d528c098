/*
 * Supplies display names for stored values and the text for unset values.
 */
package com.seldezo.ui.profile;

public interface ProfileTextSource {
    String getDisplayName(String value);
    String getNotSetText();
}
