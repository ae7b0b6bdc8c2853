/*
 * A plain holder for the message and button labels that PermissionUtils.buildDialogText fills.
 */
package com.zenberia.multispace.permission;

/** The texts of the dialog shown after a permission was denied. */
public class PermissionDialogText {
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
}
