/*
 * Runs a new import job in-process against the fixture's broker and checks what reaches Kafka,
 * what the Redis job record counts and what the logs report. The data folder covers three cases:
 * an event file with one line that lacks the required fields, a profile file of valid lines, and a
 * .txt file that is not an import file.
 */
package com.obtaren.migration.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.TextFileRecord;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Test;

public class ApplicationImportTest {

    @Test
    public void newJobSendsValidLinesKeyedByXwhoAndRecordsProgress() throws Exception {
        ImportFixture f = new ImportFixture(false);
        f.write("data/event_a.json", ImportFixture.line("u1"), "{\"xwho\":\"bad\"}", ImportFixture.line("u2"), ImportFixture.line("u3"));
        f.write("data/profile_b.json", ImportFixture.line("p1"), ImportFixture.line("p2"));
        f.write("data/notes.txt", "not an import file");

        // Start mode 0 with conf mode 2 starts a new job, taking the folder and appKey from the
        // arguments, as DataImportConfigUtilTest shows for mode 2.
        f.runApplication("0", "2");

        String jobId = Application.jobId;
        assertEquals(jobId + "#" + f.appKey + "#" + f.data.getPath(), f.read("bin/JobConf").trim());
        // Waits until exactly one event file is registered, which means notes.txt was not taken as
        // an event file.
        JobInfo job = ImportFixture.awaitJob(jobId, j -> j.getEvent().getSourceFileInfo().size() == 1, 10_000);
        assertNotNull(job);
        assertEquals(1, job.getProfile().getSourceFileInfo().size());

        Map<String, JSONObject> events = byKey(f.consume("event_" + f.appKey, 3, 30_000));
        // The TreeMap sorts the keys, so the string compares the exact key set, and byKey's size
        // check rules out duplicates. The bad line sent nothing.
        assertEquals("[u1, u2, u3]", events.keySet().toString());
        JSONObject u1 = events.get("u1");
        // The source appid src is replaced by the job's appKey.
        assertEquals(f.appKey, u1.getString("appid"));
        assertEquals(1, u1.getJSONObject("xcontext").getIntValue("$importFlag"));
        // After sorting, the top-level fields are exactly these five, so nothing was added or
        // dropped at the top level.
        assertEquals("[appid, xcontext, xwhat, xwhen, xwho]", new TreeMap<>(u1).keySet().toString());
        assertEquals("[p1, p2]", byKey(f.consume("profile_" + f.appKey, 2, 10_000)).keySet().toString());

        job = ImportFixture.awaitJob(jobId, j -> j.getEvent().getTotalWriteCount() == 3, 10_000);
        TextFileRecord eventFile = job.getEvent().getSourceFileInfo().get(0);
        assertEquals("event_a.json", eventFile.getFileName());
        assertEquals(3, eventFile.getTotalWriteCount());
        // Four lines were read, three written and one failed, so the read count includes the bad
        // line.
        assertEquals(4, job.getEvent().getTotalReadCount());
        assertEquals(1, job.getEvent().getFailedTransferCount());
        assertEquals(2, job.getProfile().getTotalWriteCount());

        // The .txt file is reported in error.log instead of being imported.
        assertTrue(f.read("logs/error.log").contains("notes.txt"));
        assertTrue(f.read("logs/event/event.log").contains("写入Kafka数据条数: 3"));
        assertTrue(f.read("logs/profile/profile.log").contains("写入Kafka数据条数: 2"));
    }

    private static Map<String, JSONObject> byKey(List<ConsumerRecord<String, String>> records) {
        Map<String, JSONObject> byKey = new TreeMap<>();
        for (ConsumerRecord<String, String> record : records) {
            // a key seen twice would lose an entry and fail the count
            byKey.put(record.key(), JSONObject.parseObject(record.value()));
        }
        assertEquals(records.size(), byKey.size());
        return byKey;
    }
}
