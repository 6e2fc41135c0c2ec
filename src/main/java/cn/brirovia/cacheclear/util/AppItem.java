/*
 * Mutable holder for one application's entry: its package name, display label, icon and a size
 * value. The accessors are plain, with no checks, and unset fields stay 0 or null.
 */
package cn.brirovia.cacheclear.util;

import android.graphics.drawable.Drawable;

public class AppItem {
    private long size;
    private Drawable icon;
    private String label;
    private String packageName;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
