/*
 * Pairs an activity's package name, which aims the mail intent, with the label shown in the
 * chooser row.
 */
package com.zenberia.multispace.feedback;

/** An app that can carry a feedback mail. */
public class FeedbackChannel {
    public final String packageName;
    public final CharSequence label;

    public FeedbackChannel(String packageName, CharSequence label) {
        this.packageName = packageName;
        this.label = label;
    }
}
