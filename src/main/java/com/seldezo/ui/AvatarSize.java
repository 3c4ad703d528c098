/*
 * Maps the smaller of a height and width to a size bucket by comparing it against dimension
 * resources.
 */
package com.seldezo.ui;

import net.beltator.R;

enum AvatarSize {
    Small,
    Medium,
    Large,
    Giant,
    Unknown;

    public static AvatarSize forDimensions(float height, float width) {
        float size = Math.min(height, width);

        // Thresholds are tested in order with <=, so a side above the large threshold but below
        // the giant one yields Unknown.
        if (size <= ListUtils.getDimension(R.dimen.contact_profile_icon_size_small))
            return Small;
        else if (size <= ListUtils.getDimension(R.dimen.contact_profile_icon_size_medium))
            return Medium;
        else if (size <= ListUtils.getDimension(R.dimen.contact_profile_icon_size_large))
            return Large;
        else if (size >= ListUtils.getDimension(R.dimen.contact_profile_icon_size_giant))
            return Giant;
        else {
            return Unknown;
        }
    }
}
