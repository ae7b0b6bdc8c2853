/*
 * The four values a WalkCmd can take: INSIDE, OUTSIDE, CONTINUE and STOP.
 */
package com.seltatra.commons.interfaces;

public enum WalkCmd {
    INSIDE,
    OUTSIDE,
    CONTINUE,
    STOP
}
