/*
 * Base for records ordered by source line number: compareTo sorts ascending by lineNum, and
 * setLineNum returns this so it can be chained.
 */
package com.obtaren.migration.pojo;

import java.io.Serializable;

public abstract class BaseRecord implements Comparable,Serializable {
    long lineNum;

    public long getLineNum() {
        return lineNum;
    }

    public BaseRecord setLineNum(long lineNum) {
        this.lineNum = lineNum;
        return this;
    }

    @Override
    public int compareTo(Object o) {
        BaseRecord baseRecord = (BaseRecord) o;
        return Long.compare(this.lineNum, baseRecord.lineNum);
    }
}
