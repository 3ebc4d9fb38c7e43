// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

import java.util.List;

public class AppInfo {
    private final List<String> appNameList;
    private final boolean firstSelect;

    public AppInfo(List<String> appNameList, boolean firstSelect) {
        this.appNameList = appNameList;
        this.firstSelect = firstSelect;
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public boolean isFirstSelect() {
        return firstSelect;
    }
}
