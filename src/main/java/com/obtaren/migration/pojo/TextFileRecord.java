/*
 * Progress record for one source file: its path and name, data type, read and write counters and
 * finished flags. Readers take it from DataFileQueue and use getTotalWriteCount plus
 * getFailedTransferCount to decide how many leading lines to skip when the file is opened. At end
 * of file they set readFinished on the record the monitor map holds for that path. Path, line
 * number and counter setters return this, so a record can be built in one chained expression.
 */
package com.obtaren.migration.pojo;

import java.io.Serializable;

public class TextFileRecord implements Serializable {


    private static final long serialVersionUID = -3756834354530676549L;

    private String sourceFilePath;
    private String fileName;
    /**
     * Starts at 1, matching the readers' 1-based line numbering.
     */
    private long lineNum = 1l;
    private long lineCount = 0l;
    /**
     * All counters start at 0, so a freshly queued file is read from its first line: 0 written
     * plus 0 failed gives a start line of 1.
     */
    private long totalReadCount = 0l;
    private long totalWriteCount = 0l;
    private long successTransferCount = 0l;
    private long failedTransferCount = 0l;

    /**
     * The readers set this to true on the monitor map's record for the path when they reach end of
     * file; nothing in this class resets it.
     */
    private boolean readFinished = false;
    private boolean writeFinished = false;
    private String dataType;

    public String getFileName() {
        return fileName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLineCount() {
        return lineCount;
    }

    public void setLineCount(long lineCount) {
        this.lineCount = lineCount;
    }

    public boolean isWriteFinished() {
        return writeFinished;
    }

    public void setWriteFinished(boolean writeFinished) {
        this.writeFinished = writeFinished;
    }

    public boolean isReadFinished() {
        return readFinished;
    }

    public void setReadFinished(boolean readFinished) {
        this.readFinished = readFinished;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public TextFileRecord setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
        return this;
    }

    public long getLineNum() {
        return lineNum;
    }

    public TextFileRecord setLineNum(long lineNum) {
        this.lineNum = lineNum;
        return this;
    }

    public long getTotalReadCount() {
        return totalReadCount;
    }

    public TextFileRecord setTotalReadCount(long totalReadCount) {
        this.totalReadCount = totalReadCount;
        return this;
    }

    public long getTotalWriteCount() {
        return totalWriteCount;
    }

    public TextFileRecord setTotalWriteCount(long totalWriteCount) {
        this.totalWriteCount = totalWriteCount;
        return this;
    }

    public long getSuccessTransferCount() {
        return successTransferCount;
    }

    public TextFileRecord setSuccessTransferCount(long successTransferCount) {
        this.successTransferCount = successTransferCount;
        return this;
    }

    public long getFailedTransferCount() {
        return failedTransferCount;
    }

    public TextFileRecord setFailedTransferCount(long failedTransferCount) {
        this.failedTransferCount = failedTransferCount;
        return this;
    }
}
