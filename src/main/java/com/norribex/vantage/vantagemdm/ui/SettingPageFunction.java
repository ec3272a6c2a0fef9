/*
 * A stateless singleton Function that casts each item to AppInfo3, passes it to
 * App_Setting_Page.updateAppInfo, and returns that same object.
 */
package com.norribex.vantage.vantagemdm.ui;

import com.norribex.vantage.vantagemdm.model.AppInfo3;

import java.util.function.Function;

public final class SettingPageFunction implements Function {
    public static final SettingPageFunction INSTANCE = new SettingPageFunction();

    private SettingPageFunction() {}

    @Override
    public final Object apply(Object item) {
        AppInfo3 appInfo = (AppInfo3) item;
        App_Setting_Page.updateAppInfo(appInfo);
        return appInfo;
    }
}
