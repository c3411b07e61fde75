/*
 * Starts an import run from command-line arguments. A fresh start (start mode "0") loads the
 * configuration, derives a job id from the app id, and writes job id, app id and read directory to
 * a JobConf file in the bin directory beside the log directory. Any other start mode reads those
 * three values back from that file and loads the configuration with them. On success the FZ topic
 * parameters are initialized and the monitor center starts; otherwise the process exits with
 * status 1.
 */
package com.obtaren.migration.bootstrap;

import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.config.DataImportConfigUtil;
import com.obtaren.migration.monitor.DataImportMonitorCenter;
import com.obtaren.migration.util.ImportDataUtil;
import com.obtaren.migration.util.PropertiesUtil;
import com.obtaren.migration.util.ToolConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.log4j.Logger;

/**
 * @ClassName Application
 * @Description startup entrance
 */
public class Application {
    // 全局 JobId
    public static String jobId;
    /**
     * Argument positions are 0 config path, 1 log directory, 2 start mode, 3 conf mode, 4 app key
     * and 5 source directory; 4 and 5 are read only on a fresh start.
     */
    public static void main(String[] args) {
        try {
            String configFilePath = "";
            String logDir = "";
            if (args.length > 0) {
                configFilePath = args[0];
                logDir = args[1];
            } else {
                String rootDir = "/Users/devuser/Desktop/ImportJsonToKafkaTest";
                logDir = rootDir + "/logs";
                configFilePath = rootDir + "/conf/dataMigration.properties";
            }

            // 初始化 Logger 日志文件路径
            DataImportConfig.setLogDir(logDir);
            // Set before any Logger is obtained below, so a log4j configuration that refers to
            // LOG_DIR can resolve it.
            System.setProperty("LOG_DIR", logDir);

            // 初始化配置文件
            PropertiesUtil.initProperties(configFilePath);

            boolean initConfigSuccess = false;
            String startMode = args[2]; // 0:默认启动 其他:上次启动
            String confMode = args[3]; // 0: 默认配置 1/2: 自定义配置 3: 上次任务配置
            Logger logger = Logger.getLogger(Application.class);

            if (startMode.equals("0")) {
                logger.info("易观数据导入程序初始化....");
                String appKey = args[4];
                String sourceDir = args[5];
                initConfigSuccess = DataImportConfigUtil.initConfig(confMode, PropertiesUtil.getProperties(), sourceDir, appKey);

                // Needs the app id that initConfig has just stored, so it must run after that
                // call.
                jobId = ImportDataUtil.getJobId(DataImportConfig.getAppId());
                // 删除 JobConf 文件
                File jobIdFile = new File(logDir+"/../bin/JobConf");
                if(jobIdFile.exists()) jobIdFile.delete();
                // 创建新的 JobConf 文件
                FileWriter fw = new FileWriter(jobIdFile, false);
                // Example: job id J1, app id A and directory /data give the line J1#A#/data, which
                // the resume branch splits on # to read the three values back.
                String jobConf = jobId + "#" + DataImportConfig.getAppId() + "#" + DataImportConfig.getReadDir();
                fw.write(jobConf + ToolConstants.LINE_SEPARATOR);
                fw.close();
                logger.info("JobConf文件写入完成... " + jobConf);
            } else {
                File jobIdFile = new File(logDir+"/../bin/JobConf");
                FileReader fr = new FileReader(jobIdFile);
                BufferedReader br = new BufferedReader(fr);
                String jobConf = "";
                // Only the first line is used; an empty file leaves initConfigSuccess false, so
                // startup exits below.
                if((jobConf = br.readLine()) != null) {
                    String[] confArr = jobConf.split("#");

                    String oldJobId = confArr[0];
                    String oldAppId = confArr[1];
                    String oldDataDir = confArr[2];
                    logger.info("读取JobConf文件，AppId ：" + oldAppId + " ,源数据目录为 :" + oldDataDir);

                    // On resume the app key and source directory come from JobConf, not from
                    // arguments 4 and 5.
                    initConfigSuccess = DataImportConfigUtil.initConfig(confMode, PropertiesUtil.getProperties(),oldDataDir,oldAppId);
                    jobId = oldJobId;
                }
                br.close();
                fr.close();
            }

            // 初始化成功
            if (initConfigSuccess) {
                // 初始化 FZ topic 参数
                ToolConstants.initFZTopicParam();
                logger.info("配置信息初始化成功,数据导入程序开始启动....");
                // 初始化监控中心,开始导入数据！！
                DataImportMonitorCenter.initMonitor();
            } else {
                logger.error("配置信息初始化失败,数据导入程序启动失败,请到 logs/error.log 日志文件中查看详细错误信息.");
                System.exit(1);
            }
        } catch (Throwable e) {
            // Any Throwable ends startup here, logged with its stack trace to the "D" logger, and
            // the process exits with a failure code.
            Logger errorLogger = Logger.getLogger("D");
            errorLogger.error(e.getLocalizedMessage(), e);
            System.exit(1);
        }
    }
}
