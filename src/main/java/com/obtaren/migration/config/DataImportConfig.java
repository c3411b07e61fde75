/*
 * Holds the run's settings in static fields, so one configuration is shared by the whole JVM.
 * DataImportConfigUtil.initConfig fills most of them, and Application sets the log directory and
 * reads back the app id and read directory. All accessors are static; since serialization skips
 * static fields, a serialized instance carries none of these values.
 */
package com.obtaren.migration.config;

import java.io.Serializable;

/**
 * @ClassName DataImportConfig
 */
public class DataImportConfig implements Serializable {
    /**
     * Chosen by conf mode, either base.appKey from the properties or a passed app key; it is also
     * the input to the job id.
     */
    private static String appId;

    /**
     * 源数据文件路径
     **/
    private static String readDir;
    /**
     * 日志文件路径
     **/
    private static String logDir;
    /**
     * 是否debug模式
     **/
    private static boolean debug;
    /**
     * FZ 数据 - topic name
     **/
    private static String fzKafkaTopic;
    /**
     * FZ kafka - broker list
     **/
    private static String fzBrokerList;
    /**
     * 读数据线程数
     **/
    private static int readerThreadCount;
    /**
     * 写数据线程数
     **/
    private static int writeThreadCount;
    /**
     * 写数据 batch 数
     **/
    private static int writeBatchSize;
    /**
     * 写数据 超时时间
     **/
    private static long writeInterval;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        DataImportConfig.appId = appId;
    }

    public static String getReadDir() {
        return readDir;
    }

    public static void setReadDir(String readDir) {
        DataImportConfig.readDir = readDir;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * Must be set before initConfig runs, because initConfig builds a File from it to create the
     * log directory.
     */
    public static void setLogDir(String logDir) {
        DataImportConfig.logDir = logDir;
    }

    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case turns debug on, and a missing
     * value gives false.
     */
    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DataImportConfig.debug = debug;
    }

    public static String getFzKafkaTopic() {
        return fzKafkaTopic;
    }

    public static void setFzKafkaTopic(String fzKafkaTopic) {
        DataImportConfig.fzKafkaTopic = fzKafkaTopic;
    }

    public static String getFzBrokerList() {
        return fzBrokerList;
    }

    public static void setFzBrokerList(String fzBrokerList) {
        DataImportConfig.fzBrokerList = fzBrokerList;
    }

    /**
     * The thread counts, batch size and interval below are passed by ThreadGroup into its read and
     * write jobs.
     */
    public static int getReaderThreadCount() {
        return readerThreadCount;
    }

    public static void setReaderThreadCount(int readerThreadCount) {
        DataImportConfig.readerThreadCount = readerThreadCount;
    }

    public static int getWriteThreadCount() {
        return writeThreadCount;
    }

    public static void setWriteThreadCount(int writeThreadCount) {
        DataImportConfig.writeThreadCount = writeThreadCount;
    }

    public static int getWriteBatchSize() {
        return writeBatchSize;
    }

    public static void setWriteBatchSize(int writeBatchSize) {
        DataImportConfig.writeBatchSize = writeBatchSize;
    }

    public static long getWriteInterval() {
        return writeInterval;
    }

    public static void setWriteInterval(long writeInterval) {
        DataImportConfig.writeInterval = writeInterval;
    }
}
