/*
 * Holds the settings each writer reads: the batch size and write interval that BaseWriter compares
 * against its pending list and elapsed milliseconds, and the data type that selects its QueueGroup
 * queue. Setters return this so calls chain.
 */
package com.obtaren.migration.write;

import java.io.Serializable;

public class BaseWriteInfo implements Serializable {
    private static final long serialVersionUID = 4949228651390535495L;
    private int batchSize;
    private long writeInterval;
    private String dataType;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * At zero or below, BaseWriter writes on every loop pass, because its list size is never below
     * this.
     */
    public BaseWriteInfo setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public long getWriteInterval() {
        return writeInterval;
    }

    public BaseWriteInfo setWriteInterval(long writeInterval) {
        this.writeInterval = writeInterval;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public BaseWriteInfo setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }
}
