/*
 * doRead repeatedly takes a record from continuousRead and pushes it onto QueueGroup's data queue
 * for this reader's data type until the BaseIo stop flag is set. continuousRead calls the
 * subclass's readSingle and, when that yields null, asks switchReadSource to open the next source
 * and retries.
 */
package com.obtaren.migration.read;

import com.obtaren.migration.base.BaseIo;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.pojo.BaseRecord;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.util.ThreadUtil;

public abstract class BaseReader extends BaseIo {

    BaseReaderInfo readerInfo;

    private String dataType;

    public BaseReader(BaseReaderInfo readerInfo) {
        this.readerInfo = readerInfo;
        this.dataType = readerInfo.getDataType();
    }

    abstract BaseRecord readSingle();

    public BaseRecord continuousRead() {
        BaseRecord record = readSingle();
        if (record == null) {
            boolean switchRead = switchReadSource();
            if (switchRead) {
                return continuousRead();
            }
        }
        return record;
    }

    abstract boolean switchReadSource();

    public void doRead() {
        while (!isStop()) {
            BaseRecord record = continuousRead();
            if (record != null) {
                // Back-pressure: above 50,000 queued records it pauses 2 s once, then adds the
                // record anyway.
                if(QueueGroup.getDataQueueSizeByDataType(dataType) > 50000){ThreadUtil.sleep(2000);}
                QueueGroup.addDataByDataType(dataType, (FZKafkaDataRecord) record);
            } else {
                try {
                    // Idles 5 s when no source produced a record.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
