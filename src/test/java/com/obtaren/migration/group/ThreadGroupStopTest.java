/*
 * Checks that an event ThreadGroup stopped right after it starts does not disturb a second group.
 * It also checks that stopping a group sends the records its writer holds before either the batch
 * size or the write interval is reached. The static config is set directly rather than through
 * initConfig. Topic names, the file queue and the event data queue are then set up in that order
 * before any group starts.
 */
package com.obtaren.migration.group;

import static org.junit.Assert.assertEquals;

import com.obtaren.migration.ImportFixture;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.queue.DataFileQueue;
import com.obtaren.migration.util.ToolConstants;

import org.junit.Test;

public class ThreadGroupStopTest {

    @Test
    public void stopsRightAfterStartAndSendsTheBatchItHolds() throws Exception {
        ImportFixture f = new ImportFixture(false);
        DataImportConfig.setFzBrokerList(f.brokerList);
        DataImportConfig.setAppId(f.appKey);
        DataImportConfig.setReaderThreadCount(1);
        DataImportConfig.setWriteThreadCount(1);
        DataImportConfig.setWriteBatchSize(500);
        // With a 60 s interval and a batch size of 500, the three records below cannot be sent by
        // the timer or by a full batch within the test.
        DataImportConfig.setWriteInterval(60_000);
        ToolConstants.initFZTopicParam();
        DataFileQueue.initFileQueue();
        QueueGroup.initQueue("event");

        ThreadGroup first = new ThreadGroup("event");
        first.startThreadGroup();
        first.stopThreadGroupRead();
        first.stopThreadGroupWrite();

        // three records, fewer than the batch size, taken well within the interval
        for (int i = 1; i <= 3; i++) {
            FZKafkaDataRecord record = new FZKafkaDataRecord();
            record.setSourceFilePath("event_w.json");
            record.setLineNum(i);
            record.setData(ImportFixture.line("w" + i));
            QueueGroup.addDataByDataType("event", record);
        }
        ThreadGroup group = new ThreadGroup("event");
        group.startThreadGroup();
        // An empty queue only means the writer has taken the records; the stop calls below must
        // still send them.
        while (QueueGroup.getDataQueueSizeByDataType("event") > 0) {
            Thread.sleep(100);
        }
        group.stopThreadGroupRead();
        group.stopThreadGroupWrite();

        // All three records arriving shows the stop sent the partial batch.
        assertEquals(3, f.consume("event_" + f.appKey, 3, 20_000).size());
    }
}
