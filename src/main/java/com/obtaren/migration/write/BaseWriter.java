/*
 * Pulls records of one data type from QueueGroup into a pending list and passes the list to the
 * subclass's writeBatch. It does this once the list reaches the batch size or the write interval
 * has passed since the last successful write. It loops until isStop reports true.
 */
package com.obtaren.migration.write;

import com.obtaren.migration.base.BaseIo;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.pojo.BaseRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWriter extends BaseIo {
    BaseWriteInfo writeInfo;
    List<BaseRecord> tmpList = new ArrayList<BaseRecord>();
    private String dataType;

    public BaseWriter(BaseWriteInfo writeInfo) {
        this.writeInfo = writeInfo;
        this.dataType = writeInfo.getDataType();
    }

    abstract boolean writeBatch(List<BaseRecord> recordList);

    long lastWriteTime = System.currentTimeMillis();

    public void doWrite() {
        while (!isStop()) {
            BaseRecord baseRecord = QueueGroup.getDataByDataType(dataType);
            if (baseRecord != null) {
                tmpList.add(baseRecord);
            }
            // Example: with batch size 500 and interval 1000, a list of 10 records waits here
            // until 1000 ms have passed, and is then written.
            if ((tmpList.size() < writeInfo.getBatchSize())
                    && (System.currentTimeMillis() - lastWriteTime) < writeInfo.getWriteInterval()) {
                continue;
            }
            // Only a true result clears the list and resets the timer. On false the same records
            // stay, take new records appended, and are tried again on the next pass.
            if (writeBatch(tmpList)) {
                lastWriteTime = System.currentTimeMillis();
                tmpList.clear();
            }
        }
        // A stopped writer still sends the records it holds.
        writeBatch(tmpList);
    }
}
