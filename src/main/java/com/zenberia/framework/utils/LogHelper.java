/*
 * Exposes diagnostics.Logger's static methods under the name LogHelper.Logger by subclassing it.
 */
package com.zenberia.framework.utils;

/** The name under which the ad and framework code reach diagnostics.Logger. */
public class LogHelper {

    public static class Logger extends com.zenberia.framework.utils.diagnostics.Logger {
    }
}
