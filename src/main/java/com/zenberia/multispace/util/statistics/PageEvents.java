/*
 * Declares three event name strings for the statistics package.
 */
package com.zenberia.multispace.util.statistics;

public interface PageEvents {
    String PAGE_INIT = "page_init";

    String FEEDBACK_CLICK = "feedback_click";
    String INTER_ZENBERIA = "inter_zenberia";
}
