package com.altadex.popularization.untils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest {

    /** Parts compare as numbers, a missing part counts as 0; -1 means the server's is newer. */
    @Test
    public void compareVersion() {
        assertEquals(-1, AppUtils.compareVersion("1.9.0", "1.10.0"));
        assertEquals(1, AppUtils.compareVersion("2.0", "1.9.9"));
        assertEquals(0, AppUtils.compareVersion("1.0", "1.0.0"));
        assertEquals(-1, AppUtils.compareVersion("1.0", "1.0.1"));
    }
}
