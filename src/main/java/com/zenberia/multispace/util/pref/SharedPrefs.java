package com.zenberia.multispace.util.pref;

/** The app's preferences: the same store and calls as the framework's SharedPrefs. */
public class SharedPrefs extends com.zenberia.framework.utils.SharedPrefs {
}
