/*
 * Serializable group of per-file progress records for one data type, with read, write, success and
 * failure totals kept as plain int fields beside the list. The totals are set on their own;
 * nothing here derives them from the TextFileRecord entries.
 */
package com.obtaren.migration.pojo;

import java.io.Serializable;
import java.util.List;

public class SingleFileGroupInfo implements Serializable {

    private static final long serialVersionUID = -438392263752283778L;

    /**
     * Each entry carries its own long counters and finish flags for one source file.
     */
    private List<TextFileRecord> sourceFileInfo;

    /**
     * These totals are int, while the matching per-file counters in TextFileRecord are long.
     */
    private int totalReadCount;
    private int totalWriteCount;
    private int successTransferCount;
    private int failedTransferCount;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<TextFileRecord> getSourceFileInfo() {
        return sourceFileInfo;
    }

    public void setSourceFileInfo(List<TextFileRecord> sourceFileInfo) {
        this.sourceFileInfo = sourceFileInfo;
    }

    public int getTotalReadCount() {
        return totalReadCount;
    }

    public void setTotalReadCount(int totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public int getTotalWriteCount() {
        return totalWriteCount;
    }

    public void setTotalWriteCount(int totalWriteCount) {
        this.totalWriteCount = totalWriteCount;
    }

    public int getSuccessTransferCount() {
        return successTransferCount;
    }

    public void setSuccessTransferCount(int successTransferCount) {
        this.successTransferCount = successTransferCount;
    }

    public int getFailedTransferCount() {
        return failedTransferCount;
    }

    public void setFailedTransferCount(int failedTransferCount) {
        this.failedTransferCount = failedTransferCount;
    }
}
