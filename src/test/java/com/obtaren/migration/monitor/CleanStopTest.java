/*
 * Runs a 200000-line import in a child JVM and writes 0 to logs/shutdown.log once event progress
 * is logged. It then checks that the process exits with 0 after a staged shutdown. The Redis job
 * record must match Kafka: the written count equals the success count, the file's own count and
 * the number of distinct keys consumed.
 */
package com.obtaren.migration.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.redis.util.RedisUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CleanStopTest {

    @Test
    public void zeroInShutdownLogDrainsFlushesAndExits() throws Exception {
        ImportFixture f = new ImportFixture(false);
        String[] lines = new String[200_000];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ImportFixture.line("u" + i);
        }
        f.write("data/event_big.json", lines);
        // started without logs/shutdown.log, which is written only for the stop
        new File(f.logs, "shutdown.log").delete();
        // A child JVM is used because the clean stop ends its process and the test asserts that
        // process's exit value.
        Process child = f.startChild("0", "2");
        // the first progress line shows the event readers and writers have started
        long end = System.currentTimeMillis() + 30_000;
        while (!f.read("logs/event/event.log").contains("事件数据") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }

        f.write("logs/shutdown.log", "0");

        assertTrue(child.waitFor(90, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
        // \R splits on any line break. The file must hold the 0 followed by five stage lines, the
        // last of which is the success message.
        List<String> stages = Arrays.asList(f.read("logs/shutdown.log").split("\\R"));
        assertEquals("0", stages.get(0));
        assertEquals(6, stages.size());
        assertEquals("程序关闭成功！", stages.get(5));
        JobInfo job = RedisUtils.getValue(f.read("bin/JobConf").split("#")[0], JobInfo.class);
        int written = job.getEvent().getTotalWriteCount();
        assertTrue(written > 0);
        assertEquals(job.getEvent().getSuccessTransferCount(), written);
        assertEquals(written, job.getEvent().getSourceFileInfo().get(0).getTotalWriteCount());
        // Keys run from u0 to u199999 with one per line, so the count of distinct keys counts the
        // lines sent, ignoring repeats.
        assertEquals(written, f.consume("event_" + f.appKey, written, 30_000).stream().map(r -> r.key()).distinct().count());
    }
}
