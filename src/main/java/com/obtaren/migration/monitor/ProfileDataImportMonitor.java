/*
 * Follows the import of user profile data per source file and in total, through background threads
 * started by initProfileDataImportMonitor. Records polled from QueueGroup's "profile" read-update,
 * write-update and error queues raise counters on the TextFileRecord stored in readProfileFileMap
 * under each source file path. Once a file is read to the end, a sync thread copies its read total
 * into its line count, and a second thread marks it fully written when its write total reaches
 * that count. A further thread logs totals and speeds every 5 seconds, and callers add to those
 * totals through the synchronized methods. Each init call starts new threads, and every one except
 * the error thread runs forever.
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
 * Every field is static, so there is one set of profile counters and one file map per process.
 */
public class ProfileDataImportMonitor {
    private static Logger logger = Logger.getLogger("D");

    /**
     * Maps each source file path to its progress record. The threads below look entries up without
     * a null check, so a file has to be registered here before records for it are queued.
     */
    public static ConcurrentMap<String, TextFileRecord> readProfileFileMap = new ConcurrentHashMap<>();

    private static Logger transferStatusLogger = LogManager.getLogger("profile");

    private static Logger loggerError = LogManager.getLogger("error");

    /**
     * Totals across all files, increased through the synchronized methods at the end of the class
     * and read by the speed thread every 5 s.
     */
    public static int totalReadProfileDataCount = 0;
    public static int totalWriteProfileDataCount = 0;
    public static int successTransferProfileDataCount = 0;
    public static int failedTransferProfileDataCount = 0;

    /**
     * Millisecond timestamps truncated to whole seconds. A beginDate of 0 marks that the speed
     * thread has not taken its first sample.
     */
    private static long beginDate = 0;
    private static long lastDate = 0;
    private static long newDate = 0;

    /**
     * Whole records per second, because the division is done on integers.
     */
    private static long avgReadSpeed = 0;
    private static long avgWriteSpeed = 0;
    private static long lastReadCount = 0;
    private static long lastWriteCount = 0;
    private static long currentReadSpeed = 0;
    private static long currentWriteSpeed = 0;

    /**
     * Only the speed thread uses this formatter, both directly and through parseDate.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Holds failed records as JSON until the next flush. Only the error thread reads or writes
     * this list, the two writers and lastWriteTime.
     */
    private static List<String> profileErrorDataList = new ArrayList<>();
    private static long lastWriteTime = 0;
    private static FileWriter fw = null;
    private static BufferedWriter bw = null;

    public static boolean profileThreadGroupStarted = false;


    // 初始化用户数据导入监控线程组
    public static void initProfileDataImportMonitor() {
        // 初始化用户数据队列
        QueueGroup.initQueue("profile");

        // 1. 监控更新用户文件读取进度
        monitorUpdateReadQueue();

        // 2. 监控更新用户文件写入进度
        monitorUpdateWriteQueue();

        // 3. 监控用户数据错误队列，将发送失败的数据记录到日志文件
        monitorCheckErrorDataQueue();

        // 4. 监控源数据文件数据传输是否结束
        monitorFileWriteFinished();

        // 5. 读取完成的文件以已读取条数作为文件行数
        syncFileLineCount();

        // 6. 监控用户数据导入进度
        monitorProfileDataImportSpeed();
    }

    // 监控用户数据导入速度
    private static void monitorProfileDataImportSpeed() {
        // Only starting the thread is inside this try. Exceptions raised later in the loop escape
        // it.
        try {
            // 每 5秒 统计一次传输数据总量
            new Thread(() -> {
                while (true) {
                    // The first pass stores the start time and nothing else, so every speed in the
                    // first log line is 0.
                    if (beginDate == 0) {
                        // The format-then-parse round trip drops milliseconds, so 08:15:42.530
                        // becomes 08:15:42.000. On a parse failure parseDate returns 0 and this
                        // branch repeats.
                        beginDate = parseDate(sdf.format(new Date()));
                        lastDate = beginDate;
                        newDate = beginDate;
                    } else {
                        // 统计平均速度与实时速度
                        newDate = parseDate(sdf.format(new Date()));

                        // From 08:00:00 to 08:00:20, continueTime is 20, and 8000 records written
                        // gives avgWriteSpeed 400. With about 5 s per pass, 2500 writes since the
                        // last sample gives a current speed near 500/s.
                        long continueTime = (newDate - beginDate) / 1000;
                        long periodTime = (newDate - lastDate) / 1000;
                        avgReadSpeed = totalReadProfileDataCount / continueTime;
                        avgWriteSpeed = totalWriteProfileDataCount / continueTime;

                        currentReadSpeed = (totalReadProfileDataCount - lastReadCount) / periodTime;
                        currentWriteSpeed = (totalWriteProfileDataCount - lastWriteCount) / periodTime;
                    }
                    transferStatusLogger.info("用户数据 -- 已读取数据条数:" + totalReadProfileDataCount + " ,平均读取速度为: " + avgReadSpeed + " 条/s,实时读取速度:" +
                            currentReadSpeed + " 条/s,写入Kafka数据条数: " + totalWriteProfileDataCount + " 平均写入速度: " + avgWriteSpeed +
                            " 条/s，实时写入速度：" + currentWriteSpeed + " 条/s, 用户数据队列：" + QueueGroup.getDataQueueSizeByDataType("profile") + " 条");
                    // Saves this pass's time and totals as the base for the next current speed.
                    lastDate = newDate;
                    lastReadCount = totalReadProfileDataCount;
                    lastWriteCount = totalWriteProfileDataCount;
                    ThreadUtil.sleep(5_000);
                }
            }).start();
        } catch (Exception e) {
            loggerError.error(e.getMessage());
        }

    }

    // 读取完成的文件以已读取条数作为文件行数
    private static void syncFileLineCount() {
        new Thread(() -> {
            while (true) {
                // Every key is fetched again from the map, and a ConcurrentHashMap tolerates puts
                // from other threads during this walk.
                readProfileFileMap.keySet().stream().map(key -> readProfileFileMap.get(key)).forEach(fileRecord -> {
                    // The line count is taken from the read total only after the file is marked
                    // fully read and the queue that counts its reads is empty.
                    if (fileRecord.isReadFinished() && QueueGroup.getUpdateReadQueueSize("profile") == 0) {
                        // For example, 350 counted reads of a finished file set its line count to
                        // 350.
                        long lineCount = fileRecord.getTotalReadCount();
                        fileRecord.setLineCount(lineCount);
                        readProfileFileMap.put(fileRecord.getSourceFilePath(), fileRecord);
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
                // Checks every registered file on each pass. A file that is already marked stays
                // in the map.
                readProfileFileMap.keySet().stream().map(key -> readProfileFileMap.get(key)).forEach(textFileRecord -> {
                    long totalWriteCount = textFileRecord.getTotalWriteCount();
                    long lineCount = textFileRecord.getLineCount();
                    String sourceFilePath = textFileRecord.getSourceFilePath();
                    // A file counts as fully written once it is read to the end and its written
                    // records reach the line count, which syncFileLineCount sets from the read
                    // total. This thread never sets the flag back to false.
                    if (textFileRecord.isReadFinished() && totalWriteCount >= lineCount) {
                        textFileRecord.setWriteFinished(true);
                        readProfileFileMap.put(sourceFilePath, textFileRecord);
                    }
                });

                // A 2 s cycle, so this check runs more often than the 5 s line-count sync.
                ThreadUtil.sleep(2_000);
            }
        }).start();
    }

    // 监控用户数据队列 - 更新文件读取进度
    private static void monitorUpdateReadQueue() {
        new Thread(() -> {
            logger.info("更新文件读取进度 -- 线程启动");
            while (true) {
                // A null result means the queue had nothing, and the thread waits 1 s before
                // polling again.
                FZKafkaDataRecord record = QueueGroup.getUpdateReadDataByDataType("profile");
                if (record != null) {
                    String sourceFilePath = record.getSourceFilePath();
                    TextFileRecord sourceFileRecord = readProfileFileMap.get(sourceFilePath);
                    // Each record here adds one read and one successful transfer to its file.
                    sourceFileRecord.setTotalReadCount(sourceFileRecord.getTotalReadCount() + 1);
                    sourceFileRecord.setSuccessTransferCount(sourceFileRecord.getSuccessTransferCount() + 1);
                    long lastOffset = sourceFileRecord.getLineNum();
                    long currentOffset = record.getLineNum();

                    if (currentOffset > lastOffset) {
                        sourceFileRecord.setLineNum(currentOffset);
                    }
                    readProfileFileMap.put(sourceFilePath, sourceFileRecord);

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
                FZKafkaDataRecord record = QueueGroup.getUpdateWriteDataByDataType("profile");
                if (record != null) {
                    String sourceFilePath = record.getSourceFilePath();
                    // Same lookup and put-back as the read thread, but only the write total is
                    // raised.
                    TextFileRecord sourceFileRecord = readProfileFileMap.get(sourceFilePath);

                    // 更新 total_write_count 字段
                    sourceFileRecord.setTotalWriteCount(sourceFileRecord.getTotalWriteCount() + 1);

                    // 更新数据文件中发送数据总数
                    readProfileFileMap.put(sourceFilePath, sourceFileRecord);
                } else {
                    ThreadUtil.sleep(1_000);
                }
            }
        }).start();
    }

    // 检测用户数据传输错误队列 -- 记录到日志文件
    private static void monitorCheckErrorDataQueue() {
        new Thread(() -> {
            try {
                // Outside debug mode this thread returns at once, so no error log is opened and
                // this class changes no failed counts.
                if (DataImportConfig.isDebug()) {
                    lastWriteTime = System.currentTimeMillis();
                    File errorFile = new File(DataImportConfig.getLogDir() + "/profile/profileErrorData.log");
                    if (!errorFile.exists()) {
                        errorFile.createNewFile();
                    }
                    // Opened in append mode, so earlier content in the file is kept.
                    fw = new FileWriter(errorFile, true);
                    bw = new BufferedWriter(fw);

                    logger.info("监控错误队列 -- 线程启动");

                    while (true) {
                        FZKafkaDataRecord fzKafkaDataRecord = QueueGroup.getErrorDataByDataType("profile");
                        long currentWriteTime = System.currentTimeMillis();
                        if (fzKafkaDataRecord != null) {
                            profileErrorDataList.add(JSONObject.toJSONString(fzKafkaDataRecord));

                            // 更新失败计数
                            String fileKey = fzKafkaDataRecord.getSourceFilePath();
                            // Besides buffering the record, this raises the failed count on its
                            // source file.
                            TextFileRecord record = readProfileFileMap.get(fileKey);
                            record.setFailedTransferCount(record.getFailedTransferCount() + 1);
                            readProfileFileMap.put(fileKey, record);
                        }

                        // A flush happens when more than 100 records are buffered, or when more
                        // than 10 s have passed since the last flush and the buffer is not empty.
                        // Two records after 12 s are flushed, and so is a 101st record straight
                        // away.
                        if (profileErrorDataList.size() > 100 || ((currentWriteTime - lastWriteTime) > 10000 && profileErrorDataList.size() > 0)) {
                            profileErrorDataList.forEach(errorData -> {
                                try {
                                    bw.write(errorData + ToolConstants.LINE_SEPARATOR);
                                } catch (IOException ex) {
                                    // Only the failing line is lost. The error is printed and the
                                    // loop goes on to the next record.
                                    ex.printStackTrace();
                                }
                            });
                            bw.flush();
                            // Starts a new 10 s window from this flush.
                            lastWriteTime = currentWriteTime;
                            profileErrorDataList.clear();
                        }

                        // A record is taken per pass, and the 1 s pause comes only when none was
                        // waiting, so a burst of failed records drains without delay.
                        if (fzKafkaDataRecord == null) {
                            ThreadUtil.sleep(1_000);
                        }
                    }
                }
            } catch (IOException e) {
                // Any IOException from creating, opening or flushing the log ends this thread.
                e.printStackTrace();
            }
        }).start();
    }

    // 从文件中读取到的数据条数累加
    public synchronized static void readCount(int size) {
        // The class-level lock on all four adders keeps concurrent additions from overwriting one
        // another.
        totalReadProfileDataCount = totalReadProfileDataCount + size;
    }

    // 写入Kafka数据条数累加
    public synchronized static void writeSucceedCount(int size) {
        totalWriteProfileDataCount = totalWriteProfileDataCount + size;
    }

    // 传输成功数据条数累加
    public synchronized static void transferSucceedCount(int size) {
        successTransferProfileDataCount = successTransferProfileDataCount + size;
    }

    // 传输失败数据条数累加
    public synchronized static void transferFailedCount(int size) {
        failedTransferProfileDataCount = failedTransferProfileDataCount + size;
    }

    /**
     * Epoch milliseconds of the parsed text, or 0 if it cannot be parsed.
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
