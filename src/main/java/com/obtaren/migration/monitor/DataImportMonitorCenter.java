/*
 * Runs four background threads that drive and track a data import: one restores or creates the
 * job's progress record in Redis and then saves a fresh snapshot of it every 5 s, one starts the
 * event and profile thread groups once their file queues hold files, one rescans the source
 * directory every 20 s for new files, and one watches shutdown.log for a stop signal. The threads
 * share state through static fields: the file maps and counters of EventDataImportMonitor and
 * ProfileDataImportMonitor, the file queues in DataFileQueue, threadGroupMap and jobId.
 * initMonitor starts them in that order, pausing after the first so its restore pass can refill
 * the file maps before the others read them.
 */
package com.obtaren.migration.monitor;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.bootstrap.Application;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.group.ThreadGroup;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.SingleFileGroupInfo;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.queue.DataFileQueue;
import com.obtaren.migration.redis.util.RedisUtils;
import com.obtaren.migration.util.CommonUtil;
import com.obtaren.migration.util.ThreadUtil;
import com.obtaren.migration.util.ToolConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * 监控中心 - 监控当前导入配置命令的数据情况
 */
public class DataImportMonitorCenter {

  private static Logger logger = Logger.getLogger(DataImportMonitorCenter.class);

  /**
   * Named "error" logger; receives badly named files and the message of any failed progress pass.
   */
  private static Logger loggerError = Logger.getLogger("error");

  /**
   * Filled by the scheduler thread with at most the keys "event" and "profile", and read by the
   * shutdown thread to stop reads and then writes; a concurrent map because these are different
   * threads.
   */
  private static ConcurrentMap<String, ThreadGroup> threadGroupMap = new ConcurrentHashMap<>();

  /**
   * 1000·60·60·24·7 = 604,800,000, which fits in an int; passed as the expiry to every
   * RedisUtils.setValue call here.
   */
  private static final int jobInfoExpireTime = 1000 * 60 * 60 * 24 * 7;

  // 任务标识
  private static String jobId;

  /**
   * Starts no monitoring: it sets the LOG_DIR property, loads one JobInfo from Redis under a fixed
   * key and prints it as JSON.
   */
  public static void main(String[] args) {
    System.setProperty("LOG_DIR", "/Users/demo/Desktop/ImportJsonToKafkaTest/logs");
    JobInfo jobInfo = RedisUtils.getValue("IMPORT_JSON_TO_KAFKA_ImportJson004_35999bf1-8f7f-4e31-9479-f7a844c3cf10",JobInfo.class);
    System.out.println(JSONObject.toJSONString(jobInfo));
  }

  /**
   * 启动
   */
  public static void initMonitor() {
    // Each call starts its own thread and returns at once; the 5 s pause lets the first progress
    // pass, which initialises the file queues and refills the file maps, usually run before the
    // scheduler and the directory scanner start reading them.
    monitorDataImportProcess();
    ThreadUtil.sleep(5000);
    startThreadSchedule();
    monitorSourceDir();
    monitorProgramStop();
  }

  /**
   * 抽象出来的线程调度
   */
  private static void startThreadSchedule() {
    // Polls every 5 s forever; for each type a group starts once, on the first pass where its
    // queue is non-empty and its flag is false. If the event queue holds 3 files and the profile
    // queue none, only the event group starts, and profile waits for a later pass.
    new Thread(() -> {
      while (true) {
        // 事件 - 数据导入线程
        if ((DataFileQueue.getFileQueueSize("event") > 0) && !EventDataImportMonitor.eventThreadGroupStarted) {
          EventDataImportMonitor.initEventDataImportMonitor();
          // 启动事件导入
          ThreadGroup eventThreadGroup = new ThreadGroup("event");
          eventThreadGroup.startThreadGroup();
          // 改变该状态
          EventDataImportMonitor.eventThreadGroupStarted = true;
          // Registered so the shutdown thread can stop this group.
          threadGroupMap.put("event", eventThreadGroup);
        }

        // 用户 - 数据导入线程
        if ((DataFileQueue.getFileQueueSize("profile") > 0)
            && !ProfileDataImportMonitor.profileThreadGroupStarted) {
          ProfileDataImportMonitor.initProfileDataImportMonitor();
          // 启动用户导入
          ThreadGroup profileThreadGroup = new ThreadGroup("profile");
          profileThreadGroup.startThreadGroup();
          // 改变该状态
          ProfileDataImportMonitor.profileThreadGroupStarted = true;
          threadGroupMap.put("profile", profileThreadGroup);
        }
        ThreadUtil.sleep(5000);
      }
    }).start();
  }

  /**
   * 数据导入进度开始监控
   */
  private static void monitorDataImportProcess() {
    new Thread(() -> {
      while (true) {
        try {
          // The first successful pass restores or creates the job record in Redis; every later
          // pass, with jobId set, snapshots the in-memory counters and file maps into a new
          // JobInfo every 5 s.
          if (jobId == null){
            // 初始化数据文件队列读取
            DataFileQueue.initFileQueue();
            logger.info("程序启动，初始化文件导入进度...");
            // 判断是否已经存在相关的任务信息
            JobInfo jobInfo = RedisUtils.getValue(Application.jobId,JobInfo.class);
            List<TextFileRecord> fileInfoList = getSourceDirFileInfoList();
            if (jobInfo == null){
              // Every directory file is queued and mapped; a file typed "others" is only logged
              // here, and initJobInfo logs it a second time and leaves it out of the record.
              fileInfoList.forEach(DataImportMonitorCenter::addFileIntoFileQueueAndMap);
              jobInfo = initJobInfo(fileInfoList);
              // Stored at once, so a restart within the expiry takes the restore branch.
              RedisUtils.setValue(Application.jobId,jobInfo,jobInfoExpireTime);
            }else {
              // Only files listed in the stored record are restored here; directory files missing
              // from it are queued later by monitorSourceDir, whose first snapshot of the maps
              // lacks them.
              List<TextFileRecord> eventFileList = jobInfo.getEvent().getSourceFileInfo();
              List<TextFileRecord> profileFileList = jobInfo.getProfile().getSourceFileInfo();
              List<TextFileRecord> textFileRecordList = new ArrayList<>();
              List<TextFileRecord> newEventFileList = new ArrayList<>();
              List<TextFileRecord> newProfileFileList = new ArrayList<>();
              textFileRecordList.addAll(eventFileList);
              textFileRecordList.addAll(profileFileList);
              textFileRecordList.forEach((textFileRecord -> {
                String filePath = textFileRecord.getSourceFilePath();
                String fileType = textFileRecord.getDataType();
                if (!textFileRecord.isWriteFinished()){
                  // Resets a file's read progress to the lines that reached an outcome: with 800
                  // written and 20 failed, totalReadCount becomes 820 and successTransferCount
                  // 800. Finished files skip this and are not queued again.
                  textFileRecord.setTotalReadCount(textFileRecord.getTotalWriteCount() + textFileRecord.getFailedTransferCount());
                  textFileRecord.setSuccessTransferCount(textFileRecord.getTotalWriteCount());
                  // It is read again, so its read mark and line count wait for that reading.
                  textFileRecord.setReadFinished(false);
                  textFileRecord.setLineCount(Integer.MAX_VALUE);
                  addFileIntoFileQueueAndMap(textFileRecord);
                }
                // Finished or not, each record goes back into its type's map so later snapshots
                // still list it; a record of any other type is logged and dropped from the rebuilt
                // lists.
                switch(fileType){
                  case "event":
                    EventDataImportMonitor.readEventFileMap.put(filePath,textFileRecord);
                    newEventFileList.add(textFileRecord);
                    break;
                  case "profile":
                    ProfileDataImportMonitor.readProfileFileMap.put(filePath,textFileRecord);
                    newProfileFileList.add(textFileRecord);
                    break;
                  default:
                    loggerError.info("文件类型同步错误，文件为 " + filePath + " 请检查文件命名是否符合要求！");
                    break;
                }
              }));
              SingleFileGroupInfo eventInfo = jobInfo.getEvent();
              SingleFileGroupInfo profileInfo = jobInfo.getProfile();
              // 同步任务消息
              EventDataImportMonitor.totalReadEventDataCount = eventInfo.getTotalWriteCount() + eventInfo.getFailedTransferCount();
              EventDataImportMonitor.totalWriteEventDataCount = eventInfo.getTotalWriteCount();
              EventDataImportMonitor.successTransferEventDataCount = eventInfo.getTotalWriteCount();
              EventDataImportMonitor.failedTransferEventDataCount = eventInfo.getFailedTransferCount();
              ProfileDataImportMonitor.totalReadProfileDataCount = profileInfo.getTotalWriteCount() + profileInfo.getFailedTransferCount();
              ProfileDataImportMonitor.totalWriteProfileDataCount = profileInfo.getTotalWriteCount();
              ProfileDataImportMonitor.successTransferProfileDataCount = profileInfo.getTotalWriteCount();
              ProfileDataImportMonitor.failedTransferProfileDataCount = profileInfo.getFailedTransferCount();
              // 更新任务信息
              eventInfo.setTotalReadCount(eventInfo.getTotalWriteCount() + eventInfo.getFailedTransferCount());
              eventInfo.setSuccessTransferCount(eventInfo.getTotalWriteCount());
              profileInfo.setTotalReadCount(profileInfo.getTotalWriteCount() + profileInfo.getFailedTransferCount());
              profileInfo.setSuccessTransferCount(profileInfo.getTotalWriteCount());
              // 更新文件读取队列信息
              eventInfo.setSourceFileInfo(newEventFileList);
              profileInfo.setSourceFileInfo(newProfileFileList);
              //更新jobInfo
              jobInfo.setEvent(eventInfo);
              jobInfo.setProfile(profileInfo);
              RedisUtils.setValue(Application.jobId,jobInfo,jobInfoExpireTime);
            }
            // Set only once the restore pass has succeeded, so a failed pass is run again and
            // no snapshot overwrites the stored progress before it.
            jobId = Application.jobId;
          }else {
            // 初始化一个新的对象 - 用于保存进度
            JobInfo jobInfo = new JobInfo();
            SingleFileGroupInfo eventInfo = new SingleFileGroupInfo();
            SingleFileGroupInfo profileInfo = new SingleFileGroupInfo();
            List<TextFileRecord> eventFileList = new ArrayList<>();
            List<TextFileRecord> profileFileList = new ArrayList<>();
            ConcurrentMap<String, TextFileRecord> eventFileMap = EventDataImportMonitor.readEventFileMap;
            ConcurrentMap<String, TextFileRecord> profileFileMap = ProfileDataImportMonitor.readProfileFileMap;
            // 构建eventInfo和profileInfo中的sourceFileInfoList列表
            for (String key : eventFileMap.keySet()) {
              TextFileRecord eventFileRecord = eventFileMap.get(key);
              eventFileList.add(eventFileRecord);
            }
            for (String key : profileFileMap.keySet()) {
              TextFileRecord profileFileRecord = profileFileMap.get(key);
              profileFileList.add(profileFileRecord);
            }
            // 构建eventInfo对象
            eventInfo.setSourceFileInfo(eventFileList);
            eventInfo.setTotalReadCount(EventDataImportMonitor.totalReadEventDataCount);
            eventInfo.setTotalWriteCount(EventDataImportMonitor.totalWriteEventDataCount);
            eventInfo.setSuccessTransferCount(EventDataImportMonitor.successTransferEventDataCount);
            eventInfo.setFailedTransferCount(EventDataImportMonitor.failedTransferEventDataCount);
            // 构建profileInfo对象
            profileInfo.setSourceFileInfo(profileFileList);
            profileInfo.setTotalReadCount(ProfileDataImportMonitor.totalReadProfileDataCount);
            profileInfo.setTotalWriteCount(ProfileDataImportMonitor.totalWriteProfileDataCount);
            profileInfo.setSuccessTransferCount(ProfileDataImportMonitor.successTransferProfileDataCount);
            profileInfo.setFailedTransferCount(ProfileDataImportMonitor.failedTransferProfileDataCount);
            // 构建jobInfo对象
            jobInfo.setEvent(eventInfo);
            jobInfo.setProfile(profileInfo);
            // jobId equals Application.jobId here, set when the restore pass finished.
            RedisUtils.setValue(jobId,jobInfo,jobInfoExpireTime);
          }
          ThreadUtil.sleep(5000);
        } catch (Throwable e) {
          loggerError.error(e.getMessage());
          // A failing pass waits like a successful one before it is tried again.
          ThreadUtil.sleep(5000);
        }
      }
    }).start();
  }

  /**
   * 监控源文件目录，获取源文件目录中的文件信息，添加到事件队列和用户队列监控中
   */
  private static void monitorSourceDir() {
    // The two local maps are this thread's own list of files already handled, keyed by absolute
    // path; only this thread reads or writes them.
    new Thread(
        () -> {
          ConcurrentMap<String, TextFileRecord> tmpEventFileMap = new ConcurrentHashMap<>();
          ConcurrentMap<String, TextFileRecord> tmpProfileFileMap = new ConcurrentHashMap<>();
          logger.info("扫描源文件目录 -- 线程启动");
          boolean firstStart = true;
          while (true) {
            // Sleeping first means the first scan runs 20 s after start, after the restore pass
            // has usually filled the shared maps.
            ThreadUtil.sleep(1000 * 20);
            List<TextFileRecord> fileInfoList = getSourceDirFileInfoList();
            // 第一次运行，初始化tmpEventFileMap和tmpProfileFileMap
            if (firstStart) {
              // add event record
              EventDataImportMonitor.readEventFileMap.keySet().stream()
                  .map(e -> EventDataImportMonitor.readEventFileMap.get(e))
                  .forEach(
                      textFileRecord -> {
                        String filePath = textFileRecord.getSourceFilePath();
                        tmpEventFileMap.put(filePath, textFileRecord);
                      });
              // add profile record
              ProfileDataImportMonitor.readProfileFileMap.keySet().stream()
                  .map(e -> ProfileDataImportMonitor.readProfileFileMap.get(e))
                  .forEach(
                      textFileRecord -> {
                        String filePath = textFileRecord.getSourceFilePath();
                        tmpProfileFileMap.put(filePath, textFileRecord);
                      });
              firstStart = false;
            }
            for (TextFileRecord fileRecord : fileInfoList) {
              String fileKey = fileRecord.getSourceFilePath();
              String fileType = fileRecord.getDataType();
              // Data types come from getSourceDirFileInfoList, so they are never null; "others"
              // files match neither branch and are skipped quietly on every scan. A new
              // "profile_0001.json" is queued on the first scan that sees it and skipped on later
              // ones.
              if (fileType.equals("event")
                  && (tmpEventFileMap.get(fileKey) == null)) {
                tmpEventFileMap.put(fileKey, fileRecord);
                addFileIntoFileQueueAndMap(fileRecord);
              } else if (fileType.equals("profile")
                  && (tmpProfileFileMap.get(fileKey) == null)) {
                tmpProfileFileMap.put(fileKey, fileRecord);
                addFileIntoFileQueueAndMap(fileRecord);
              }
            }
          }
        })
        .start();
  }

  /**
   * 当前程序停止监控 - 保证数据安全的结束程序 - 不断读取 shutdown.log 的第一行，内容为 0 时：
   * 1.停止所有读线程 2.等待数据队列和读更新队列为空 3.等待写更新队列为空后停止所有写线程
   * 4.每一步的情况写入 shutdown.log，最后退出程序
   */
  public static void monitorProgramStop() {
    // Checks shutdown.log every 5 s; once the signal is seen, it stops reads, waits for the queues
    // to drain, stops writes and exits the JVM, appending each step to the same file.
    new Thread(
        () -> {
          try {
            while (true) {
              File shutdownSignalFile = new File(DataImportConfig.getLogDir() + "/shutdown.log");
              // A missing file is waited for, so the signal can still be written later.
              if (!shutdownSignalFile.exists()) {
                ThreadUtil.sleep(5000);
                continue;
              }
              FileReader fr = new FileReader(shutdownSignalFile);
              BufferedReader br = new BufferedReader(fr);
              // Only the first line is compared, and readLine drops the line end, so a first line
              // of exactly 0 is the signal; progress lines are appended below it and leave it in
              // place.
              String signal = br.readLine();
              if ("0".equals(signal)) {
                br.close();
                fr.close();

                // Append mode keeps the signal line and adds the progress lines after it.
                FileWriter fw = new FileWriter(shutdownSignalFile, true);
                fw.write("开始停止读线程.." + ToolConstants.LINE_SEPARATOR);
                fw.flush();
                // 关闭读线程
                threadGroupMap.keySet().stream()
                    .map(e -> threadGroupMap.get(e))
                    .forEach(ThreadGroup::stopThreadGroupRead);
                // 停止读线程标识
                boolean stopReadProcess = true;
                // Rechecks without pausing until the data queue and the update-read queue are both
                // empty.
                while (stopReadProcess) {
                  boolean dataQueueEmpty = QueueGroup.checkIfDataQueueIsEmpty();
                  boolean updateReadQueueIsEmpty = QueueGroup.checkIfUpdateReadQueueIsEmpty();
                  if (dataQueueEmpty && updateReadQueueIsEmpty) {
                    fw.write("读线程停止成功! 数据队列为空,等待数据写入完毕...." + ToolConstants.LINE_SEPARATOR);
                    fw.flush();
                    // A fixed 5 s wait for writes still in progress; nothing confirms they ended.
                    ThreadUtil.sleep(5000);
                    fw.write("数据写入完毕! 开始停止写线程...." + ToolConstants.LINE_SEPARATOR);
                    fw.flush();
                    // 关闭写线程
                    boolean stopWriteProcess = true;
                    // Write threads stop only after the update-write queue is empty, checked again
                    // without pausing.
                    while (stopWriteProcess) {
                      boolean updateWriteQueueEmpty = QueueGroup.checkIfUpdateWriteQueueIsEmpty();
                      if (updateWriteQueueEmpty) {
                        // 关闭所有写线程
                        threadGroupMap.keySet().stream()
                            .map(e -> threadGroupMap.get(e))
                            .forEach(ThreadGroup::stopThreadGroupWrite);
                        stopWriteProcess = false;
                      }
                    }
                    fw.write("写线程停止成功！等待数据同步完成...." + ToolConstants.LINE_SEPARATOR);
                    fw.flush();
                    // 执行未完成的任务
                    ThreadUtil.sleep(5000);
                    // 停止循环
                    stopReadProcess = false;
                  }
                }
                fw.write("程序关闭成功！" + ToolConstants.LINE_SEPARATOR);
                fw.flush();
                fw.close();
                // Ends the JVM, which also ends the endless loops of the other three monitor
                // threads.
                System.exit(0);
              } else {
                // Any other first line, including null for an empty file, leads to a 5 s wait and
                // a fresh read.
                ThreadUtil.sleep(5000);
                br.close();
                fr.close();
              }
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        })
        .start();
  }

  /**
   * 获取当前源文件目录中的文件列表 -- 包含文件类型和文件路径
   */
  private static List<TextFileRecord> getSourceDirFileInfoList() {
    // Builds one record per entry of the read directory, with its absolute path, name, type and an
    // unknown line count; both the restore pass and the scanner call it.
    String sourceDirPath = DataImportConfig.getReadDir();
    File sourceDir = new File(sourceDirPath);
    File[] sourceFileArr = sourceDir.listFiles();
    List<TextFileRecord> textFileRecordList = new ArrayList<>();
    // With no entries, an empty list is returned after a 5 s pause, which also delays the calling
    // thread.
    if (CommonUtil.isEmptyArray(sourceFileArr)) {
      logger.info("源文件目录为空");
      ThreadUtil.sleep(5000);
    } else {
      for (File sourceFile : sourceFileArr) {
        String sourceFileAbsPath = sourceFile.getAbsolutePath(); // 文件路径
        String fileName = sourceFile.getName(); // 文件名
        // The type is the text before the first underscore: "event_2_a.log" gives "event", while
        // "profile.log" has no underscore, so the whole name is compared and the file becomes
        // "others".
        String fileType = fileName.split("_")[0]; // 文件类型
        // 构建文件记录类
        TextFileRecord fileRecord = new TextFileRecord();
        fileRecord.setFileName(fileName);
        fileRecord.setSourceFilePath(sourceFileAbsPath);
        // Integer.MAX_VALUE marks a line count that is not known yet, the same value the restore
        // pass sets for files it reads again.
        fileRecord.setLineCount(Integer.MAX_VALUE);
        // 判断文件类型
        switch (fileType) {
          case "event":
            fileRecord.setDataType("event");
            break;
          case "profile":
            fileRecord.setDataType("profile");
            break;
          default:
            fileRecord.setDataType("others");
            break;
        }
        textFileRecordList.add(fileRecord);
      }
    }
    return textFileRecordList;
  }

  /**
   * 将一个新的文件添加进队列和文件信息map中
   */
  private static void addFileIntoFileQueueAndMap(TextFileRecord textFileRecord) {
    // A file is both queued and mapped, so the scheduler sees a non-empty queue and progress
    // snapshots list the file. Putting the same path again replaces its map entry; callers check
    // their maps or the written flag before calling it again.
    String fileType = textFileRecord.getDataType();
    String filePath = textFileRecord.getSourceFilePath();
    if (fileType.equals("event")) {
      DataFileQueue.addFileRecordIntoQueue(fileType, textFileRecord);
      EventDataImportMonitor.readEventFileMap.put(filePath, textFileRecord);
      logger.info("添加新文件 -" + textFileRecord.getSourceFilePath() + " 到事件数据 - 文件队列中.");
    } else if (fileType.equals("profile")) {
      DataFileQueue.addFileRecordIntoQueue(fileType, textFileRecord);
      ProfileDataImportMonitor.readProfileFileMap.put(filePath, textFileRecord);
      logger.info("添加新文件 -" + textFileRecord.getSourceFilePath() + " 到用户数据 - 文件队列中.");
    } else {
      loggerError.error("不符合要求的文件 - " + textFileRecord.getFileName() + " ,请检查文件名称是否符合要求!");
    }
  }

  /**
   * 任务启动的时候初始化 jobInfo 对象
   */
  private static JobInfo initJobInfo(List<TextFileRecord> sourceFileInfoList) {
    // Splits the files by type into the two groups and copies whatever the monitors' counters hold
    // at this moment into them.
    JobInfo jobInfo = new JobInfo();
    SingleFileGroupInfo eventFileInfo = new SingleFileGroupInfo();
    SingleFileGroupInfo profileFileInfo = new SingleFileGroupInfo();
    List<TextFileRecord> eventFileInfoList = new ArrayList<>();
    List<TextFileRecord> profileFileInfoList = new ArrayList<>();
    // 制作两个文件列表信息
    sourceFileInfoList.forEach(
        (textFileRecord -> {
          String fileType = textFileRecord.getDataType();
          switch (fileType) {
            case "event":
              eventFileInfoList.add(textFileRecord);
              break;
            case "profile":
              profileFileInfoList.add(textFileRecord);
              break;
            // Files of other types appear in neither list, so the stored record never includes
            // them.
            default: // 标记为错误 -- 记录为error类型
              loggerError.error("不符合要求的文件 - " + textFileRecord.getFileName() + " ,请检查文件名称是否符合要求!");
          }
        }));
    // 设置相关属性
    eventFileInfo.setSourceFileInfo(eventFileInfoList);
    eventFileInfo.setTotalReadCount(EventDataImportMonitor.totalReadEventDataCount);
    eventFileInfo.setTotalWriteCount(EventDataImportMonitor.totalWriteEventDataCount);
    eventFileInfo.setSuccessTransferCount(EventDataImportMonitor.successTransferEventDataCount);
    eventFileInfo.setFailedTransferCount(EventDataImportMonitor.failedTransferEventDataCount);
    profileFileInfo.setSourceFileInfo(profileFileInfoList);
    profileFileInfo.setTotalReadCount(ProfileDataImportMonitor.totalReadProfileDataCount);
    profileFileInfo.setTotalWriteCount(ProfileDataImportMonitor.totalWriteProfileDataCount);
    profileFileInfo.setSuccessTransferCount(
        ProfileDataImportMonitor.successTransferProfileDataCount);
    profileFileInfo.setFailedTransferCount(ProfileDataImportMonitor.failedTransferProfileDataCount);
    // 构建内存对象jobInfo
    jobInfo.setEvent(eventFileInfo);
    jobInfo.setProfile(profileFileInfo);
    return jobInfo;
  }
}
