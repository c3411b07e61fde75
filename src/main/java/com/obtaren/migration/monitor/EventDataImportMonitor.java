/*
 * Tracks how far the import of event data has got, per source file and in total, with background
 * threads started by initEventDataImportMonitor. Records taken from the "event" read-update,
 * write-update and error queues of QueueGroup add to the counters of a TextFileRecord in
 * readEventFileMap, keyed by source file path. Two more threads read that map: one copies a
 * finished file's read total into its line count, and the other marks the file written once its
 * write total reaches that count. A fifth thread logs totals and speeds every 5 seconds, and the
 * synchronized methods let callers add to those totals. Each init call starts the threads afresh,
 * and all but the error thread loop forever.
 */
package com.obtaren.migration.monitor;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.util.ThreadUtil;
import com.obtaren.migration.util.ToolConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * All state is static, so the whole process shares one set of event counters and one file map.
 */
public class EventDataImportMonitor {
    private static Logger logger = Logger.getLogger("D");

    /**
     * Keyed by the source file path that queued records carry. Each update thread gets an entry,
     * changes it and puts the same object back. Lookups are used without a null check, so a file's
     * entry must be present before any of its records reach the queues.
     */
    public static ConcurrentMap<String, TextFileRecord> readEventFileMap = new ConcurrentHashMap<>();

    private static Logger transferStatusLogger = LogManager.getLogger("event");

    private static Logger loggerError = LogManager.getLogger("error");


    /**
     * Running totals for all files. The four methods at the end of the class add to them, and the
     * speed thread reads them every 5 s.
     */
    public static int totalReadEventDataCount = 0;
    public static int totalWriteEventDataCount = 0;
    public static int successTransferEventDataCount = 0;
    public static int failedTransferEventDataCount = 0;

    /**
     * Epoch milliseconds cut to whole seconds. A beginDate of 0 means the speed thread has not yet
     * run its first pass.
     */
    private static long beginDate = 0;
    private static long lastDate = 0;
    private static long newDate = 0;

    /**
     * Records per second, from integer division, so fractions are dropped.
     */
    private static long avgReadSpeed = 0;
    private static long avgWriteSpeed = 0;
    private static long lastReadCount = 0;
    private static long lastWriteCount = 0;
    private static long currentReadSpeed = 0;
    private static long currentWriteSpeed = 0;

    /**
     * Used only by the speed thread, directly and through parseDate.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Failed records as JSON strings, held until the error thread flushes them. Only that thread
     * touches this list, the writers and lastWriteTime.
     */
    private static List<String> eventErrorDataList = new ArrayList<>();
    private static long lastWriteTime = 0;
    private static FileWriter fw = null;
    private static BufferedWriter bw = null;

    public static boolean eventThreadGroupStarted = false;

    // 初始化事件数据导入监控线程组
    public static void initEventDataImportMonitor(){

        // 初始化事件数据队列
        QueueGroup.initQueue("event");

        // 1. 监控更新事件文件读取进度的解析线程
        monitorUpdateReadQueue();

        // 2. 监控更新事件文件写入进度
        monitorUpdateWriteQueue();

        // 3. 监控事件队列中异常数据 - 记录到日志文件
        monitorCheckErrorDataQueue();

        // 4. 监控源数据文件数据传输是否结束
        monitorFileWriteFinished();

        // 5. 读取完成的文件以已读取条数作为文件行数
        syncFileLineCount();

        // 6. 监控事件数据导入进度
        monitorEventDataImportSpeed();
    }

    // 监控事件数据导入速度
    private static void monitorEventDataImportSpeed(){
        // The try covers only creating and starting the thread. An exception thrown inside the
        // loop is not caught here.
        try {
            // 每 5秒 统计一次传输数据总量
            new Thread(() -> {
                while (true) {
                    // The first pass only records the start time, so the first log line shows all
                    // speeds as 0.
                    if (beginDate == 0) {
                        // Formatting and then parsing drops the milliseconds, e.g. 12:00:03.870
                        // becomes 12:00:03.000. parseDate gives 0 on failure, which leaves this
                        // branch to run again on the next pass.
                        beginDate = parseDate(sdf.format(new Date()));
                        lastDate = beginDate;
                        newDate = beginDate;
                    } else {
                        // 统计平均速度与实时速度
                        newDate = parseDate(sdf.format(new Date()));

                        // With a start of 12:00:00 and a now of 12:00:10, continueTime is 10, and
                        // 5000 records read gives avgReadSpeed 500. periodTime is about 5 because
                        // of the 5 s sleep, so 1200 reads since the last pass gives about 240/s.
                        long continueTime = (newDate - beginDate) / 1000;
                        long periodTime = (newDate - lastDate) / 1000;
                        avgReadSpeed = totalReadEventDataCount / continueTime;
                        avgWriteSpeed = totalWriteEventDataCount / continueTime;

                        currentReadSpeed = (totalReadEventDataCount - lastReadCount) / periodTime;
                        currentWriteSpeed = (totalWriteEventDataCount - lastWriteCount) / periodTime;
                    }
                    transferStatusLogger.info("事件数据 -- 已读取数据条数:" + totalReadEventDataCount + " ,平均读取速度为: " + avgReadSpeed + " 条/s,实时读取速度:" +
                            currentReadSpeed + " 条/s,写入Kafka数据条数: " + totalWriteEventDataCount + " 平均写入速度: " + avgWriteSpeed +
                            " 条/s，实时写入速度：" + currentWriteSpeed + " 条/s, 事件数据队列：" + QueueGroup.getDataQueueSizeByDataType("event") + " 条");
                    // These snapshots are the base for the next interval's current speeds.
                    lastDate = newDate;
                    lastReadCount = totalReadEventDataCount;
                    lastWriteCount = totalWriteEventDataCount;
                    ThreadUtil.sleep(5_000);
                }
            }).start();
        }catch (Exception e){
            loggerError.error(e.getMessage());
        }

    }
    // 读取完成的文件以已读取条数作为文件行数
    private static void syncFileLineCount() {
        new Thread(() -> {
            while (true) {
                // Each key is looked up again, so the loop sees the map's current entries.
                // Iterating a ConcurrentHashMap while other threads put into it does not throw.
                readEventFileMap.keySet().stream().map(key -> readEventFileMap.get(key)).forEach(fileRecord -> {
                    // Once reading has finished and its records have all been counted, the number
                    // of records read becomes the file's line count, which the write-finished check
                    // compares against.
                    if (fileRecord.isReadFinished() && QueueGroup.getUpdateReadQueueSize("event") == 0) {
                        // After 1000 records of a finished file have been counted, its line count
                        // becomes 1000.
                        long lineCount = fileRecord.getTotalReadCount();
                        fileRecord.setLineCount(lineCount);
                        readEventFileMap.put(fileRecord.getSourceFilePath(), fileRecord);
                    }
                });
                ThreadUtil.sleep(5_000);
            }
        }).start();
    }

    // 监控文件是否已全部写入
    private static void monitorFileWriteFinished() {
        new Thread(() -> {
            while (true) {
                // Runs over every file on each pass. A file is only marked here, never removed.
                readEventFileMap.keySet().stream().map(key -> readEventFileMap.get(key)).forEach(textFileRecord -> {
                    long totalWriteCount = textFileRecord.getTotalWriteCount();
                    long lineCount = textFileRecord.getLineCount();
                    String sourceFilePath = textFileRecord.getSourceFilePath();
                    // A file counts as fully written once it is read to the end and its written
                    // records reach the line count, which syncFileLineCount sets from the read
                    // total. This thread never sets the flag back to false.
                    if (textFileRecord.isReadFinished() && totalWriteCount >= lineCount) {
                        textFileRecord.setWriteFinished(true);
                        readEventFileMap.put(sourceFilePath, textFileRecord);
                    }
                });

                // Polls every 2 s, faster than the 5 s line-count sync.
                ThreadUtil.sleep(2_000);
            }
        }).start();
    }

    // 监控事件数据队列 - 更新文件读取进度
    private static void monitorUpdateReadQueue() {
        new Thread(() -> {
            logger.info("更新文件读取进度 -- 线程启动");
            while (true) {
                // A null result means nothing is waiting, and the thread sleeps 1 s before polling
                // again.
                FZKafkaDataRecord record = QueueGroup.getUpdateReadDataByDataType("event");
                if (record != null) {
                    String sourceFilePath = record.getSourceFilePath();
                    TextFileRecord sourceFileRecord = readEventFileMap.get(sourceFilePath);
                    // Each record on this queue counts as both one read and one successful
                    // transfer for its file.
                    sourceFileRecord.setTotalReadCount(sourceFileRecord.getTotalReadCount() + 1);
                    sourceFileRecord.setSuccessTransferCount(sourceFileRecord.getSuccessTransferCount() + 1);
                    long lastOffset = sourceFileRecord.getLineNum();
                    long currentOffset = record.getLineNum();

                    // Keeps the highest line number seen, so records arriving out of order never
                    // move it back. A stored 120 stays 120 when a record with 95 arrives.
                    if (currentOffset > lastOffset) {
                        sourceFileRecord.setLineNum(currentOffset);
                    }
                    readEventFileMap.put(sourceFilePath, sourceFileRecord);

                } else {
                    ThreadUtil.sleep(1_000);
                }
            }
        }).start();
    }

    // 监控文件写入数据队列 - 更新 文件已写入总数 字段
    private static void monitorUpdateWriteQueue() {
        new Thread(() -> {
            logger.info("更新文件写入进度 -- 线程启动");
            while (true) {
                FZKafkaDataRecord record = QueueGroup.getUpdateWriteDataByDataType("event");
                if (record != null) {
                    String sourceFilePath = record.getSourceFilePath();
                    // The same get-and-put pattern as the read thread, but only the write total
                    // changes here.
                    TextFileRecord sourceFileRecord = readEventFileMap.get(sourceFilePath);

                    // 更新 total_write_count 字段
                    sourceFileRecord.setTotalWriteCount(sourceFileRecord.getTotalWriteCount() + 1);

                    // 更新数据文件中发送数据总数
                    readEventFileMap.put(sourceFilePath, sourceFileRecord);
                } else {
                    ThreadUtil.sleep(1_000);
                }
            }
        }).start();
    }

    // 检测事件数据传输错误队列 -- 记录到日志文件
    private static void monitorCheckErrorDataQueue() {
        new Thread(() ->{
            try {
                // Only in debug mode does this thread open the error log and drain the error
                // queue. Otherwise it ends at once, and this class changes no failed counts.
                if (DataImportConfig.isDebug()) {
                    lastWriteTime = System.currentTimeMillis();
                    File errorFile = new File(DataImportConfig.getLogDir() + "/event/eventErrorData.log");
                    if (!errorFile.exists()) {
                        errorFile.createNewFile();
                    }
                    // Append mode keeps lines from earlier runs.
                    fw = new FileWriter(errorFile, true);
                    bw = new BufferedWriter(fw);

                    while (true) {
                        FZKafkaDataRecord fzKafkaDataRecord = QueueGroup.getErrorDataByDataType("event");
                        long currentWriteTime = System.currentTimeMillis();
                        if (fzKafkaDataRecord != null) {
                            eventErrorDataList.add(JSONObject.toJSONString(fzKafkaDataRecord));

                            // 更新失败计数
                            String fileKey = fzKafkaDataRecord.getSourceFilePath();
                            // Besides logging the record, this adds one to the failed count of its
                            // source file.
                            TextFileRecord record = readEventFileMap.get(fileKey);
                            record.setFailedTransferCount(record.getFailedTransferCount() + 1);
                            readEventFileMap.put(fileKey, record);
                        }

                        // Flushes when more than 100 records are buffered, or when more than 10 s
                        // have passed since the last flush and at least one is waiting. Three
                        // records after 11 s are flushed, and the 101st record triggers a flush at
                        // once.
                        if (eventErrorDataList.size() > 100 || ((currentWriteTime - lastWriteTime) > 10000 && eventErrorDataList.size() > 0)) {
                            eventErrorDataList.forEach(errorData -> {
                                try {
                                    bw.write(errorData + ToolConstants.LINE_SEPARATOR);
                                } catch (IOException ex) {
                                    // A line that fails to write is printed to stderr, and the
                                    // rest of the batch is still written.
                                    ex.printStackTrace();
                                }
                            });
                            bw.flush();
                            // Restarts the 10 s window from this flush.
                            lastWriteTime = currentWriteTime;
                            eventErrorDataList.clear();
                        }

                        // A record is taken per pass, and the 1 s pause comes only when none was
                        // waiting, so a burst of failed records drains without delay.
                        if (fzKafkaDataRecord == null) {
                            ThreadUtil.sleep(1_000);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException from creating, opening or flushing the file ends this thread.
                e.printStackTrace();
            }
        }).start();
    }

    // 从文件中读取到的数据条数累加
    public synchronized static void readCount(int size){
        // All four adders lock the class, so concurrent calls to them do not lose updates.
        totalReadEventDataCount = totalReadEventDataCount + size;
    }

    // 写入Kafka数据条数累加
    public synchronized static void writeSucceedCount(int size){
        totalWriteEventDataCount = totalWriteEventDataCount + size;
    }

    // 传输成功数据条数累加
    public synchronized static void transferSucceedCount(int size){
        successTransferEventDataCount = successTransferEventDataCount + size;
    }

    // 传输失败数据条数累加
    public synchronized static void transferFailedCount(int size){
        failedTransferEventDataCount = failedTransferEventDataCount + size;
    }

    /**
     * Returns epoch milliseconds, or 0 when the text cannot be parsed.
     */
    private static long parseDate(String time) {
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
