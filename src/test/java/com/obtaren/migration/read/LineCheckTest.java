/*
 * Feeds a file of eight event lines through EventFileReader and checks that only a complete line,
 * with valid JSON and a numeric xwhen, becomes a Kafka record, while every other line is counted
 * as a failure. The static setup has to run first: log directory, app id, topic parameters, file
 * queue and event queue. Only then is the file record registered in
 * EventDataImportMonitor.readEventFileMap and queued, so the reader can take it from the queue.
 */
package com.obtaren.migration.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.monitor.EventDataImportMonitor;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.queue.DataFileQueue;
import com.obtaren.migration.util.ToolConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LineCheckTest {

    @Test
    public void onlyCompleteLinesWithNumericXwhenPassAndAreNormalised() throws Exception {
        // The temporary directory serves both as LOG_DIR and as the location of the source file.
        File dir = Files.createTempDirectory("lines").toFile();
        System.setProperty("LOG_DIR", dir.getPath());
        DataImportConfig.setAppId("app1");
        ToolConstants.initFZTopicParam();
        DataFileQueue.initFileQueue();
        QueueGroup.initQueue("event");
        String good = ImportFixture.line("u1");
        File file = new File(dir, "event_a.json");
        // The first five lines each drop one required field (xwho, xwhat, xwhen, xcontext, appid).
        // The sixth is not JSON, and the seventh turns xwhen into a string. Only the last keeps
        // every field, with an extra one added.
        Files.write(file.toPath(), Arrays.asList(
                good.replace("\"xwho\":\"u1\",", ""),
                good.replace("\"xwhat\":\"click\",", ""),
                good.replace("\"xwhen\":1563505288000,", ""),
                good.replace("\"xcontext\":{\"k\":1},", ""),
                good.replace(",\"appid\":\"src\"", ""),
                "{not json",
                good.replace("1563505288000", "\"noon\""),
                good.replace("}", ",\"extra\":true}")));
        // The same record object goes into the monitor's map and the queue, so progress the reader
        // records becomes visible through fileRecord.
        TextFileRecord fileRecord = new TextFileRecord().setSourceFilePath(file.getPath());
        EventDataImportMonitor.readEventFileMap.put(file.getPath(), fileRecord);
        DataFileQueue.addFileRecordIntoQueue("event", fileRecord);

        EventFileReader reader = new EventFileReader(new BaseReaderInfo().setDataType("event"));
        // A single continuousRead call skips the seven rejected lines and returns the first
        // accepted one; lineNum 8 shows it reached the last line.
        FZKafkaDataRecord record = (FZKafkaDataRecord) reader.continuousRead();

        assertEquals(8, record.getLineNum());
        assertEquals("event_app1", record.getTopic());
        // The payload sent carries the configured appid app1 in place of the source value, has
        // $importFlag 1 in xcontext, and keeps only five top-level keys, so the extra field is
        // dropped.
        JSONObject sent = JSONObject.parseObject(record.getData());
        assertEquals("app1", sent.getString("appid"));
        assertEquals(1, sent.getJSONObject("xcontext").getIntValue("$importFlag"));
        assertEquals(5, sent.size());
        assertEquals(7, EventDataImportMonitor.failedTransferEventDataCount);
        assertEquals(1, EventDataImportMonitor.successTransferEventDataCount);

        // A second call finds no lines left, returns null and marks the file as read finished.
        assertNull(reader.continuousRead());
        assertTrue(fileRecord.isReadFinished());
    }
}
