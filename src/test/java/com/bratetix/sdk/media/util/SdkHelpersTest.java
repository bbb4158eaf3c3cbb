/*
 * Tests three utilities in isolation: query parsing in BratetixUri, colour and alpha reading in
 * SkinManager, and CpuInfo's device check and CPU-list parsing.
 */
package com.bratetix.sdk.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.bratetix.sdk.media.AppProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    @Rule
    public final AppProcess process = new AppProcess();


    @Test
    public void uriKeepsEveryValueOfARepeatedName() {
        // getQueryParameter gives the first of repeated values, a value splits only at its first
        // "=", and a name with no "=" maps to an empty string.
        BratetixUri uri = BratetixUri.parse("http://h/p?a=1&b=x=y&a=2&flag&=v");
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals(Arrays.asList("1", "2"), uri.getQueryParameters("a"));
        assertEquals("x=y", uri.getQueryParameter("b"));
        assertEquals("", uri.getQueryParameter("flag"));
        assertEquals("", uri.getQueryParameter("=v"));
        assertNull(uri.getQueryParameter("missing"));
        // A query with no scheme or host before it yields no names at all.
        assertTrue(BratetixUri.parse("?a=1").getQueryParameterNames().isEmpty());
    }

    @Test
    public void skinColoursCarryTheirAlpha() {
        String bar = "\"progressBar\":{\"progressAlpha\":0.5,\"progressColor\":16711680,\"indexAlpha\":1,"
                + "\"indexColor\":255,\"bufferAlpha\":0,\"bufferColor\":65280,\"backgroundAlpha\":1,\"backgroundColor\":0}";
        String skin = "{\"skin\":{\"controlbar\":{\"enable\":false," + bar + "},"
                + "\"title\":{\"backgroundAlpha\":1,\"backgroundColor\":1193046},"
                + "\"thumbnail\":{\"enable\":true,\"backgroundAlpha\":0.5,\"backgroundColor\":0},"
                + "\"header\":{\"mobileLogoFilepath\":\"http://h/logo.png\"}}}";
        SkinManager manager = new SkinManager(skin);
        assertTrue(manager.hasSkin());
        assertFalse(manager.getControlbarEnable());
        // Alpha 0.5 becomes 0x7F over colour 16711680 (0xFF0000), alpha 1 becomes 0xFF over 255,
        // and alpha 0 becomes 0x00 over 65280 (0x00FF00).
        assertEquals(0x7FFF0000, manager.getProgressBarColor());
        assertEquals(0xFF0000FF, manager.getIndexBarColor());
        assertEquals(0x0000FF00, manager.getCachedBarColor());
        // Title colour 1193046 is 0x123456, with full alpha in front.
        assertEquals(0xFF123456, manager.getTitleBarBgColor());
        assertEquals("http://h/logo.png", manager.getCiUri());

        SkinManager partial = new SkinManager("{\"skin\":{\"controlbar\":{\"enable\":false}}}");
        // With only a controlbar section the skin does not count as present, yet its enable flag
        // is still read.
        assertFalse(partial.hasSkin());
        assertFalse(partial.getControlbarEnable());
    }

    @Test
    public void supportedDeviceAndCpuLists() {
        CpuInfo cpu = CpuInfo.getInstance();
        assertTrue(cpu.isSupportDevice());

        // cpulist_parse is private, so it is called by reflection; each listed CPU or range sets
        // its bits, so "0-3" sets bits 0 to 3 and "0,10-11" sets bits 0, 10 and 11.
        assertEquals(0b1111, parse(cpu, "0-3"));
        assertEquals(0b101, parse(cpu, "0,2"));
        assertEquals((1 << 10) | (1 << 11) | 1, parse(cpu, "0,10-11"));
        assertEquals(1 << 12, parse(cpu, "12"));
    }

    private static int parse(CpuInfo cpu, String list) {
        return ReflectionHelpers.callInstanceMethod(cpu, "cpulist_parse", ClassParameter.from(String.class, list));
    }
}
