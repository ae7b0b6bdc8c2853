/*
 * Finds a resource id from its name, type and the given package's Resources, then reads the
 * string, inflates the layout or finds the view with that id.
 */
package com.seltatra.gaia.client.stub;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds a package's strings, layouts and view ids by their names.
 */
public class ResourceHelper {
    private final Resources resources;
    private final String packageName;

    public ResourceHelper(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    private int id(String name, String type) {
        // getIdentifier returns 0 when nothing matches, and getString and getLayout then throw
        // Resources.NotFoundException.
        return resources.getIdentifier(name, type, packageName);
    }

    public String getString(String name) {
        return resources.getString(id(name, "string"));
    }

    public View inflateLayout(Context context, String layoutName) {
        // Inflating with no parent means the layout_ attributes on the layout's root are ignored
        // until the view is added to a parent with its own params.
        return LayoutInflater.from(context).inflate(resources.getLayout(id(layoutName, "layout")), null);
    }

    public View findViewByName(View root, String idName) {
        return root.findViewById(id(idName, "id"));
    }
}
