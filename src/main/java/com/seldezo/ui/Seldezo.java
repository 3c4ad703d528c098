package com.seldezo.ui;

import net.beltator.R;

public class Seldezo extends SeldezoBase {
    @Override
    public String getAppVariant() {
        // Packages named "net.beltator" report app_name; any other package reports app_name_ptt.
        return getResources().getString("net.beltator".equals(getPackageName()) ? R.string.app_name : R.string.app_name_ptt);
    }
}
