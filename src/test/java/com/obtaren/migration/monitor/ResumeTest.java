/*
 * Checks that the application resumes an import job from progress stored under a job id, and that
 * startup stops when the job configuration is empty. The first test writes source files through
 * the shared fixture and stores a job record giving how many lines of each file were already
 * written. It then runs the application and checks both the Kafka output and the stored job
 * totals. The fixture is built once for the class, so its files and stored state are shared by
 * both tests.
 */
package com.obtaren.migration.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.bootstrap.Application;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.TextFileRecord;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResumeTest {
    private static ImportFixture f;

    @BeforeClass
    public static void setUp() throws Exception {
        f = new ImportFixture(false);
    }

    /**
     * Builds a progress record whose read, write, success and line counters all equal written; an
     * unfinished file gets lineCount Integer.MAX_VALUE so its total length stays open, while a
     * finished one gets lineCount equal to written.
     */
    private static TextFileRecord file(File path, long written, boolean finished) {
        TextFileRecord record = new TextFileRecord().setSourceFilePath(path.getPath()).setTotalWriteCount(written)
                .setSuccessTransferCount(written).setTotalReadCount(written).setLineNum(written);
        record.setFileName(path.getName());
        record.setDataType("event");
        record.setLineCount(finished ? written : Integer.MAX_VALUE);
        record.setReadFinished(finished);
        record.setWriteFinished(finished);
        return record;
    }

    @Test
    public void resumedJobSendsOnlyTheLinesAfterItsStoredProgress() throws Exception {
        File a = f.write("data/event_a.json", ImportFixture.line("u1"), ImportFixture.line("u2"), ImportFixture.line("u3"), ImportFixture.line("u4"));
        File done = f.write("data/event_done.json", ImportFixture.line("d1"));
        String jobId = "IMPORT_JSON_TO_KAFKA_" + f.appKey + "_resume";
        // event_a.json has four lines with two recorded as written, so only u3 and u4 remain to be
        // sent; event_done.json is marked finished with its single line written.
        f.storeJob(jobId, 3, file(a, 2, false), file(done, 1, true));

        f.runApplication("1", "3");

        assertEquals(jobId, Application.jobId);
        // Exactly two records are awaited within 30 seconds, and their keys are sorted so the
        // check does not depend on the order they arrive in.
        assertEquals(Arrays.asList("u3", "u4"), f.consume("event_" + f.appKey, 2, 30_000).stream()
                .map(r -> r.key()).sorted().collect(Collectors.toList()));
        // The expected total of 5 is 2 already stored for event_a.json, plus 2 newly sent, plus 1
        // for the finished file; the stored job is polled because it can lag behind the messages
        // reaching Kafka.
        JobInfo job = ImportFixture.awaitJob(jobId, j -> j.getEvent().getTotalWriteCount() == 5, 15_000);
        assertEquals(5, job.getEvent().getTotalWriteCount());
        // event_a.json must end at 4 (2 resumed plus 2 new), while the finished file stays at 1.
        for (TextFileRecord record : job.getEvent().getSourceFileInfo()) {
            assertEquals(record.getFileName(), record.getFileName().equals("event_a.json") ? 4 : 1,
                    record.getTotalWriteCount());
        }
    }

    @Test
    public void emptyJobConfStopsStartup() throws Exception {
        // Writes bin/JobConf with no lines, so configuration initialisation has nothing to read.
        f.write("bin/JobConf");
        // Startup runs in a child process, so its failure ends that process and not the test JVM;
        // the child must exit within 60 seconds and log the configuration-initialisation failure
        // message.
        Process child = f.startChild("1", "3");
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertTrue(f.read("logs/error.log").contains("配置信息初始化失败"));
    }
}
