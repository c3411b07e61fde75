/*
 * Reads queued event source files line by line, checks each line as an event JSON object, and
 * hands the valid ones, rewritten, to BaseReader as FZKafkaDataRecord objects. switchReadSource
 * closes the current file, polls the next TextFileRecord from the event file queue and sets how
 * many leading lines to skip. readTextRecord then scans forward to the next valid line and returns
 * it with the file still open. At end of file, or on any error, it returns null, which makes
 * BaseReader switch to the next file.
 */
package com.obtaren.migration.read;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.monitor.EventDataImportMonitor;
import com.obtaren.migration.pojo.BaseRecord;
import com.obtaren.migration.pojo.FZDataFormat;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.queue.DataFileQueue;
import com.obtaren.migration.util.ThreadUtil;
import com.obtaren.migration.util.ToolConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EventFileReader extends BaseReader {

    private static Logger logger = Logger.getLogger("D");
    private static Logger errorLogger = Logger.getLogger("error");

    /**
     * fr and br are either both open on fileRecord's path or both null; readSingle treats a null
     * br as no file open.
     */
    private FileReader fr = null;
    private BufferedReader br = null;

    private TextFileRecord fileRecord = null;

    /**
     * 1-based number of the next line to read; lines below startLineNum are skipped.
     */
    private long currentLineNum = 1L;
    private long startLineNum = 0L;

    /**
     * Fixed to "event", apart from the dataType BaseReader takes from readerInfo; it selects the
     * eventFileQueue in DataFileQueue and the event queues in QueueGroup.
     */
    private String dataType;

    public EventFileReader(BaseReaderInfo readerInfo) {
        super(readerInfo);
        logger.info("EventFileReader 初始化成功 !");
        dataType = "event";
    }

    @Override
    BaseRecord readSingle() {
        if (br == null) {
            return null;
        }
        return readTextRecord();
    }

    @Override
    boolean switchReadSource() {
        try {
            if (br != null) {
                br.close();
                br = null;
            }
            if (fr != null) {
                fr.close();
                fr = null;
            }
            TextFileRecord newFileRecord = DataFileQueue.getFileRecordFromQueue(dataType);
            if (newFileRecord != null) {
                logger.info("EventFileReader 从文件队列获取文件" + newFileRecord.getSourceFilePath());
                this.fileRecord = newFileRecord;
                resetIndexAndStartLineNum();
                this.setStartLineNum(fileRecord.getTotalWriteCount() + fileRecord.getFailedTransferCount());
                fr = new FileReader(fileRecord.getSourceFilePath());
                br = new BufferedReader(fr);
                return true;
            } else {
                ThreadUtil.sleep(3000);
                return false;
            }
        } catch (IOException e) {
            // A queued file that cannot be opened is reported in the error log.
            errorLogger.error(e.getMessage());
            return false;
        }
    }

    private FZKafkaDataRecord readTextRecord() {
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Every line, skipped or not, advances currentLineNum; the record's line number is
                // set before the increment, so it is the line's own 1-based position.
                if (currentLineNum >= startLineNum) {
                    FZKafkaDataRecord fzKafkaDataRecord = new FZKafkaDataRecord();
                    fzKafkaDataRecord.setTopic(ToolConstants.EVENT_TOPIC);
                    fzKafkaDataRecord.setSourceFilePath(this.fileRecord.getSourceFilePath());
                    fzKafkaDataRecord.setBrokerList(DataImportConfig.getFzBrokerList());
                    fzKafkaDataRecord.setLineNum(currentLineNum);
                    fzKafkaDataRecord.setData(line);
                    increaseReadCount();
                    EventDataImportMonitor.readCount(1);
                    JSONObject checkObj = checkJSONValid(line);
                    // A valid line ends the scan and is returned with br still open, so the next
                    // readSingle resumes at the following line; an invalid line is counted as
                    // failed and the loop goes on.
                    boolean valid = checkObj.getBoolean("valid");
                    if (valid) {
                        EventDataImportMonitor.transferSucceedCount(1);
                        fzKafkaDataRecord.setData(checkObj.getJSONObject("source_obj").toJSONString());
                        QueueGroup.addUpdateReadDataByDataType(dataType, fzKafkaDataRecord);
                        return fzKafkaDataRecord;
                    } else {
                        EventDataImportMonitor.transferFailedCount(1);
                        if (DataImportConfig.isDebug()) {
                            QueueGroup.addErrorDataByDataType(dataType, fzKafkaDataRecord);
                        }
                    }
                } else {
                    increaseReadCount();
                }
            }
            // The finished flag is set on the monitor's record for this path, not on fileRecord.
            TextFileRecord record = EventDataImportMonitor.readEventFileMap.get(fileRecord.getSourceFilePath());
            record.setReadFinished(true);
            EventDataImportMonitor.readEventFileMap.put(fileRecord.getSourceFilePath(), record);
            logger.info("源文件： " + fileRecord.getSourceFilePath() + " 读取完成！");
            return null;
        } catch (Throwable e) {
            errorLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Returns a JSONObject with a boolean "valid" and, when true, "source_obj" holding the
     * rewritten FZDataFormat. A line is invalid if any of the five required keys is missing or
     * null, or if parsing or rewriting throws.
     */
    private JSONObject checkJSONValid(String line) {
        JSONObject checkedObj = new JSONObject();
        try {
            JSONObject sourceObj = JSONObject.parseObject(line);
            if (sourceObj.get("xwho") == null
                    || sourceObj.get("xwhat") == null
                    || sourceObj.get("xwhen") == null
                    || sourceObj.get("xcontext") == null
                    || sourceObj.get("appid") == null) {
                checkedObj.put("valid", false);
                return checkedObj;
            } else {
                String appId = DataImportConfig.getAppId();
                // The line's own appid must be present but is overwritten with the configured one.
                sourceObj.put("appid", appId);

                //mark the record as imported via '$importFlag' in xcontext
                JSONObject xContext = sourceObj.getJSONObject("xcontext");
                xContext.put("$importFlag", 1);
                sourceObj.put("xcontext", xContext);

                checkedObj.put("valid", true);
                // The round trip through FZDataFormat drops every top-level key other than the
                // five bound fields.
                FZDataFormat dataRecord = JSONObject.parseObject(sourceObj.toJSONString(), FZDataFormat.class);
                checkedObj.put("source_obj", dataRecord);
            }
        } catch (Throwable e) {
            errorLogger.error(e.getMessage() + ToolConstants.LINE_SEPARATOR + line);
            checkedObj.put("valid", false);
        }
        return checkedObj;
    }

    private synchronized void setStartLineNum(long offset) {
        startLineNum = offset + 1;
    }

    private synchronized void increaseReadCount() {
        currentLineNum++;
    }

    private synchronized void resetIndexAndStartLineNum() {
        currentLineNum = 1L;
        startLineNum = 0L;
    }
}
