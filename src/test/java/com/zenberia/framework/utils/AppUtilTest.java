/*
 * Checks that AppUtil.getChannel falls back to the empty string when the app carries no channel
 * source.
 */
package com.zenberia.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void withoutAChannelEntryOrMetaDataTheChannelIsEmpty() {
        assertEquals("", AppUtil.getChannel());
    }
}
