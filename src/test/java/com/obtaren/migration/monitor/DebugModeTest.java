/*
 * Runs a new import with debug on. It checks that each line failing validation is written to that
 * type's error log as JSON, with its raw text under data, and is counted as failed on its file
 * record in Redis. The event file has a valid line and a malformed one, and the profile file has a
 * line holding only xwho and a valid one, so each side fails once.
 */
package com.obtaren.migration.monitor;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.bootstrap.Application;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.TextFileRecord;

import org.junit.Test;

public class DebugModeTest {

    @Test
    public void badLinesAreLoggedAsJsonAndCountedPerFile() throws Exception {
        ImportFixture f = new ImportFixture(true);
        f.write("data/event_a.json", ImportFixture.line("u1"), "{bad");
        f.write("data/profile_b.json", "{\"xwho\":\"p0\"}", ImportFixture.line("p1"));

        f.runApplication("0", "2");

        String eventErrors = "logs/event/eventErrorData.log";
        String profileErrors = "logs/profile/profileErrorData.log";
        long end = System.currentTimeMillis() + 40_000;
        // The error logs are written asynchronously, so both are polled for up to 40 s.
        while ((f.read(eventErrors).isEmpty() || f.read(profileErrors).isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals("{bad", JSONObject.parseObject(f.read(eventErrors).trim()).getString("data"));
        assertEquals("{\"xwho\":\"p0\"}", JSONObject.parseObject(f.read(profileErrors).trim()).getString("data"));
        JobInfo job = ImportFixture.awaitJob(Application.jobId, j -> failed(j.getEvent().getSourceFileInfo().get(0)) == 1
                && failed(j.getProfile().getSourceFileInfo().get(0)) == 1, 10_000);
        assertEquals(1, failed(job.getEvent().getSourceFileInfo().get(0)));
        assertEquals(1, failed(job.getProfile().getSourceFileInfo().get(0)));
        // Only the valid event line reaches Kafka.
        assertEquals(1, f.consume("event_" + f.appKey, 1, 10_000).size());
    }

    private static long failed(TextFileRecord record) {
        return record.getFailedTransferCount();
    }
}
