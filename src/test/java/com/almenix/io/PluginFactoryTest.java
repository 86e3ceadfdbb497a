/*
 * Checks that PluginFactory rejects an unknown protocol in both its map form and its argument-list
 * form, each time with a PluginException whose message names the protocol.
 */
package com.almenix.io;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PluginFactoryTest {

    @Test
    public void unknownProtocolGivesPluginExceptionInBothForms() {
        Map params = new HashMap();
        params.put("protocol", "gopher");
        try {
            PluginFactory.create(params);
            fail("no plugin for gopher");
        } catch (PluginException e) {
            assertTrue(e.getMessage().contains("gopher"));
        }
        try {
            // Only the first argument differs from the working call in SFTPPluginTest, so the
            // refusal comes from the protocol alone.
            PluginFactory.create("gopher", "127.0.0.1", "u", "p", "", "en", "US");
            fail("no plugin for gopher");
        } catch (PluginException e) {
            assertTrue(e.getMessage().contains("gopher"));
        }
    }
}
