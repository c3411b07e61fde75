/*
 * Runs the developer main methods against the fixture's Kafka broker and a local Redis, then
 * checks their effects: the message sent, the JSON printed, the lines appended and the thread
 * names printed. The stdout helper captures what a main prints so it can be asserted on.
 */
package com.obtaren.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.monitor.DataImportMonitorCenter;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.SingleFileGroupInfo;
import com.obtaren.migration.read.ReadThread;
import com.obtaren.migration.redis.util.RedisUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import redis.clients.jedis.Jedis;

public class DeveloperMainsTest {
    private static ImportFixture f;

    @BeforeClass
    public static void setUp() throws Exception {
        f = new ImportFixture(false);
    }

    /**
     * Swaps System.out for an auto-flushing buffer while main runs, then restores the original in
     * finally even if main throws, so later tests print normally.
     */
    private static String stdout(Runnable main) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    @Test
    public void kafkaTestSendsTheSampleEventToTheConfiguredBroker() {
        // Points KafkaTest at the fixture's broker through a system property, since its main takes
        // no arguments.
        System.setProperty("fz.kafka.brokerList", f.brokerList);
        KafkaTest.main(new String[0]);
        // The sample event is expected on topic event_YOUR_APP_ID, keyed "test", with xwho
        // 104073597.
        List<ConsumerRecord<String, String>> records = f.consume("event_YOUR_APP_ID", 1, 20_000);
        assertEquals(1, records.size());
        assertEquals("test", records.get(0).key());
        assertEquals("104073597", JSONObject.parseObject(records.get(0).value()).getString("xwho"));
    }

    @Test
    public void monitorCenterPrintsTheStoredJobAsJson() {
        // The key is fixed because DataImportMonitorCenter.main takes no arguments, so the stored
        // job must sit under the key that main reads.
        String key = "IMPORT_JSON_TO_KAFKA_ImportJson004_35999bf1-8f7f-4e31-9479-f7a844c3cf10";
        JobInfo job = new JobInfo();
        job.setEvent(new SingleFileGroupInfo());
        job.getEvent().setTotalWriteCount(7);
        job.getEvent().setSourceFileInfo(new ArrayList<>());
        RedisUtils.setValue(key, job, 60_000);
        try {
            String printed = stdout(() -> DataImportMonitorCenter.main(new String[0]));
            assertEquals(7, JSONObject.parseObject(printed).getJSONObject("event").getIntValue("totalWriteCount"));
        } finally {
            try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
                jedis.del(key);
            }
        }
    }

    @Test
    public void writeTestDataAppendsAThousandLines() throws Exception {
        // WriteTestData writes to this fixed directory.
        File dir = new File("/Users/example/Desktop/ImportJsonToKafkaTest/data");
        File top = dir;
        // Walks up to the highest ancestor that does not yet exist, marking where the folders this
        // test may create begin.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        boolean made = dir.mkdirs();
        // The test is skipped, not failed, where the directory cannot be created.
        Assume.assumeTrue(dir.isDirectory());
        File out = new File(dir, "test_1.json");
        // Counts existing lines so the check also holds for a file with prior content; for
        // example, 500 existing lines must become 1500.
        long before = out.exists() ? Files.readAllLines(out.toPath()).size() : 0;
        try {
            WriteTestData.main(new String[0]);
            assertEquals(before + 1000, Files.readAllLines(out.toPath()).size());
        } finally {
            // The file is deleted only if it was absent or empty beforehand.
            if (before == 0) {
                out.delete();
            }
            // remove the folders this test made
            for (File d = dir; made && !d.equals(top.getParentFile()); d = d.getParentFile()) {
                d.delete();
            }
        }
    }

    @Test
    public void readThreadMainPrintsBothThreadNames() {
        // Expects the sub-thread's line first, from a thread named Thread-N, then the main
        // thread's name; because main is called directly, that is the test runner's own thread.
        String printed = stdout(() -> ReadThread.main(new String[0]));
        assertTrue(printed, printed.startsWith("subThreadName:Thread-"));
        assertTrue(printed, printed.contains("mainThreadName:" + Thread.currentThread().getName()));
    }
}
