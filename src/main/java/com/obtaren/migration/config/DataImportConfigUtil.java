/*
 * Checks a loaded Properties object and copies its settings into DataImportConfig. Conf mode picks
 * where the read directory and app id come from. After that, debug, broker list, thread counts,
 * batch size and write interval are parsed, the read directory must exist, and the log directory
 * is created if absent. Problems it detects are logged to the "D" logger and return false; numeric
 * parse errors propagate as NumberFormatException.
 */
package com.obtaren.migration.config;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * @ClassName DataImportConfigUtil
 * @Description 配置相关工具类
 */
public class DataImportConfigUtil implements Serializable {
    /**
     * Uses the same logger name that Application uses for startup errors.
     */
    private static Logger errorLogger = Logger.getLogger("D");
    private static Logger logger = Logger.getLogger(DataImportConfigUtil.class);

    /**
     * 加载配置文件
     */
    public static boolean initConfig(String confMode, Properties properties, String sourceDir, String appKey) {
        boolean valid = true;
        // Only keys already present are visited; getProperty returns null for a value that is not
        // a String, and that is what this loop flags.
        for (Object key : properties.keySet()) {
            if (null == properties.getProperty(key.toString())) {
                errorLogger.error("请检查属性: " + key.toString() + " 是否设置!");
                valid = false;
            }
        }
        if (!valid) {
            errorLogger.error("配置文件不完整,请检查配置文件! ");
            return false;
        } else {
            // Mode 0 takes both values from the properties; mode 1 takes the directory from the
            // properties and the passed app key; modes 2 and 3 take both passed values and differ
            // only in the log line.
            switch (confMode){
                case "0":
                    DataImportConfig.setReadDir(properties.getProperty("base.source.dataDir"));
                    DataImportConfig.setAppId(properties.getProperty("base.appKey"));
                    logger.info("加载默认配置文件 - 源数据目录 : " + DataImportConfig.getReadDir() + " .appKey : " + DataImportConfig.getAppId());
                    break;
                case "1":
                    DataImportConfig.setReadDir(properties.getProperty("base.source.dataDir"));
                    DataImportConfig.setAppId(appKey);
                    logger.info("加载自定义配置 - 默认源数据目录 : " + DataImportConfig.getReadDir() + " ,指定AppKey为 : " + appKey);
                    break;
                case "2":
                    DataImportConfig.setReadDir(sourceDir);
                    DataImportConfig.setAppId(appKey);
                    logger.info("加载自定义配置 - 源数据目录为 : " + sourceDir + " ,AppKey为: " + appKey);
                    break;
                case "3":
                    DataImportConfig.setReadDir(sourceDir);
                    DataImportConfig.setAppId(appKey);
                    logger.info("加载上次导入任务的配置 - 源数据目录为 : " + sourceDir + " ,AppKey为: " + appKey);
                    break;
                default:
                    logger.error("配置文件初始化失败，未知的 confMode, 请检查启动脚本是否被修改！");
                    errorLogger.error("配置文件初始化失败，未知的 confMode, 请检查启动脚本是否被修改！");
                    return false;
            }

            // parse and set all others parameters
            DataImportConfig.setDebug(Boolean.valueOf(properties.getProperty("debug")));
            // fz
            DataImportConfig.setFzBrokerList(properties.getProperty("fz.kafka.brokerList"));
            // A missing or non-numeric value, such as "four", makes valueOf throw, which ends
            // initConfig before the directory check.
            DataImportConfig.setReaderThreadCount(Integer.valueOf(properties.getProperty("read.threadCount")));
            DataImportConfig.setWriteThreadCount(Integer.valueOf(properties.getProperty("write.threadCount")));
            DataImportConfig.setWriteBatchSize(Integer.valueOf(properties.getProperty("write.batchSize")));
            DataImportConfig.setWriteInterval(Long.valueOf(properties.getProperty("write.timeoutInterval")));

            // 校验源数据目录是否存在
            // A folder missing from the properties (conf mode 0 or 1) is refused the same way.
            if(DataImportConfig.getReadDir() == null || !new File(DataImportConfig.getReadDir()).exists()){
                // Returning false here leaves the values already set above in DataImportConfig.
                errorLogger.error("源数据目录不存在,请检查源数据目录是否设置正确.");
                return false;
            }

            // 创建日志目录
            File logDir = new File(DataImportConfig.getLogDir());
            // mkdirs also creates any missing parent directories.
            if(!logDir.exists()) logDir.mkdirs();

            logger.info("配置文件初始化完成....");
            return true;
        }
    }
}
