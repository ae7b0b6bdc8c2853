/*
 * Holds a menu entry's title and icon resource ids and a VIP flag.
 */
package com.zenberia.multispace.data.model;

public class MenuItemModel {
    public int titleId;
    public int iconId;
    public boolean isVip;
}
