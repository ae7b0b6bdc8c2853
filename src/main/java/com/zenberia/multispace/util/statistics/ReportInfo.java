/*
 * Abstract reportable entry with an availability flag and a label.
 */
package com.zenberia.multispace.util.statistics;

public abstract class ReportInfo {

    public abstract boolean isAvailable();

    public abstract String getLabel();
}
