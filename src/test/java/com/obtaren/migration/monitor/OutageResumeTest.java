package com.obtaren.migration.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.redis.util.RedisUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

public class OutageResumeTest {

    private static TextFileRecord file(JobInfo job) {
        return job.getEvent().getSourceFileInfo().get(0);
    }

    @Test
    public void resumeOutlastsRedisAndBrokerOutagesAndSendsEachRemainingLineOnce() throws Exception {
        ImportFixture f = new ImportFixture(false);
        File t = f.write("data/event_t.json", ImportFixture.line("t1"), ImportFixture.line("t2"), ImportFixture.line("t3"), ImportFixture.line("t4"));
        // the job stopped after reading its file to the end, with 2 of the 4 lines written
        TextFileRecord record = new TextFileRecord().setSourceFilePath(t.getPath()).setTotalWriteCount(2)
                .setSuccessTransferCount(2).setTotalReadCount(4).setLineNum(4);
        record.setFileName(t.getName());
        record.setDataType("event");
        record.setLineCount(4);
        record.setReadFinished(true);
        String jobId = "IMPORT_JSON_TO_KAFKA_" + f.appKey + "_outage";
        // storeJob also writes bin/JobConf, which the resume run below reads.
        f.storeJob(jobId, 2, record);

        f.stopBroker();
        // Redis answers nothing for 3 s, longer than the client's 2 s timeout
        try (Socket redis = new Socket("127.0.0.1", 6379)) {
            OutputStream out = redis.getOutputStream();
            // CLIENT PAUSE holds every Redis client for 3000 ms. Reading one byte of the reply
            // waits until the command has been accepted, so the pause is in force before the
            // application starts.
            out.write("CLIENT PAUSE 3000\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            redis.getInputStream().read();
        }
        // Start mode 1 resumes the stored job while Redis is still paused and the broker is down.
        f.runApplication("1", "3");

        // the file is read again to its end while nothing can be sent
        ImportFixture.awaitJob(jobId, j -> !j.getEvent().getSourceFileInfo().isEmpty()
                && file(j).isReadFinished() && file(j).getLineCount() == 4, 30_000);
        // a write-finished check and a snapshot later
        Thread.sleep(7_000);
        JobInfo job = RedisUtils.getValue(jobId, JobInfo.class);
        // The count is still 2 after the file was reread: the resume kept the stored count, and
        // nothing could reach the stopped broker.
        assertEquals(2, file(job).getTotalWriteCount());
        assertFalse(file(job).isWriteFinished());

        f.restartBroker();
        // The sorted keys are exactly t3 and t4. The two lines already written are skipped, and
        // each remaining line arrives once despite the failed send attempts.
        assertEquals(Arrays.asList("t3", "t4"), f.consume("event_" + f.appKey, 2, 40_000).stream()
                .map(r -> r.key()).sorted().collect(Collectors.toList()));
        job = ImportFixture.awaitJob(jobId, j -> file(j).isWriteFinished(), 15_000);
        assertEquals(4, file(job).getTotalWriteCount());
        assertEquals(4, job.getEvent().getTotalWriteCount());
    }
}
