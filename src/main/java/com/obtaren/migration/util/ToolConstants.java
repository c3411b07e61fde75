package com.obtaren.migration.util;

import com.obtaren.migration.config.DataImportConfig;

/**
 * @ClassName ToolConstants
 * @Description 常量
 */
public class ToolConstants {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * FZ topic names, set from the configured appKey by initFZTopicParam.
     */
    public static String EVENT_TOPIC;
    public static String PROFILE_TOPIC;

    /**
     * 初始化 FZ topic 参数
     */
    public static void initFZTopicParam() {
        EVENT_TOPIC = "event_" + DataImportConfig.getAppId();
        PROFILE_TOPIC = "profile_" + DataImportConfig.getAppId();
    }
}
