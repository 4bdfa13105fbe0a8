/*
 * Holds one list row: the ResolveInfo that is launched on tap, plus the label and icon loaded from
 * it when the row was built. The setters change fields independently, so afterwards the label and
 * icon need not match the ResolveInfo.
 */
package com.paytm.intentupi.models;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class UpiOptionsModel {

    private String appName;
    private Drawable drawable;
    private ResolveInfo resolveInfo;

    public UpiOptionsModel(ResolveInfo info, String appName, Drawable drawable) {
        this.appName = appName;
        this.drawable = drawable;
        this.resolveInfo = info;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }
}
