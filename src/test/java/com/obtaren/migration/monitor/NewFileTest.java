/*
 * Checks that a profile file dropped into the data folder while a job runs is found by a later
 * scan and sent, even though the job started with only event files. It also checks that the rescan
 * does not send event_a.json again.
 */
package com.obtaren.migration.monitor;

import static org.junit.Assert.assertEquals;

import com.obtaren.migration.ImportFixture;

import org.junit.Test;

public class NewFileTest {

    @Test
    public void fileAddedWhileRunningIsSentOnceAndStartsTheProfileSide() throws Exception {
        ImportFixture f = new ImportFixture(false);
        f.write("data/event_a.json", ImportFixture.line("u1"));
        f.runApplication("0", "2");
        assertEquals(1, f.consume("event_" + f.appKey, 1, 30_000).size());

        f.write("data/profile_c.json", ImportFixture.line("p1"));

        assertEquals("p1", f.consume("profile_" + f.appKey, 1, 45_000).get(0).key());
        // the scan that found profile_c.json has passed event_a.json without queueing it again
        assertEquals(1, f.consume("event_" + f.appKey, 1, 5_000).size());
    }
}
