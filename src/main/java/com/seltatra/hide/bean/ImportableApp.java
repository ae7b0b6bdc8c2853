/*
 * A plain holder of package name, label and icon. It doesn't override equals or hashCode, so
 * ImportFragment's selection set matches entries by identity.
 */
package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * An app on the phone that the picker offers for import.
 */
public class ImportableApp {
    public final String packageName;
    public final CharSequence label;
    public final Drawable icon;

    public ImportableApp(String packageName, CharSequence label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
