/*
 * Serializable settings for a BaseReader: it carries only the data type, which BaseReader copies
 * at construction, and setDataType returns this for chaining.
 */
package com.obtaren.migration.read;

import java.io.Serializable;

public class BaseReaderInfo implements Serializable {

    private static final long serialVersionUID = 8167610103736289844L;

    private String dataType;

    public String getDataType() {
        return dataType;
    }

    public BaseReaderInfo setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }
}
