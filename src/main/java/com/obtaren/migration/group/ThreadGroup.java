package com.obtaren.migration.group;

import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.read.BaseReaderInfo;
import com.obtaren.migration.read.EventFileReader;
import com.obtaren.migration.read.ProfileFileReader;
import com.obtaren.migration.read.ReadJob;
import com.obtaren.migration.write.BaseWriteInfo;
import com.obtaren.migration.write.EventDataKafkaWriter;
import com.obtaren.migration.write.ProfileDataKafkaWriter;
import com.obtaren.migration.write.WriteJob;

import java.io.Serializable;

/**
 * @ClassName ThreadGroup
 * @Description 数据 Thread 管理类，启动读写线程分别读取 Event 和 Profile 数据
 */
public class ThreadGroup implements Runnable, Serializable {
    private static final long serialVersionUID = 5092606229245748047L;
    /**
     * 当前 Thread 名称
     **/
    private volatile String threadName;
    /**
     * Thread 类型 (Event / Profile)
     **/
    private String threadGroupType;
    /**
     * 数据读 Job
     **/
    private ReadJob readJob;
    /**
     * 数据写 Job
     **/
    private WriteJob writeJob;

    public ThreadGroup(String threadGroupType) {
        this.threadGroupType = threadGroupType;
    }

    /**
     * Thread Run
     */
    @Override
    public void run() {
        // Any type other than "event" or "profile" starts nothing. readJob and writeJob then stay
        // null and the stop methods throw.
        if (threadGroupType.equals("event")) {
            // 读数据 Job 构造
            readJob = new ReadJob(DataImportConfig.getReaderThreadCount(), EventFileReader.class,
                    new BaseReaderInfo().setDataType(threadGroupType));
            // 读数据 Job 启动
            readJob.start();

            // 写数据 Job 构造
            writeJob = new WriteJob(DataImportConfig.getWriteThreadCount(), EventDataKafkaWriter.class,
                    new BaseWriteInfo().setBatchSize(DataImportConfig.getWriteBatchSize())
                            .setWriteInterval(DataImportConfig.getWriteInterval())
                            .setDataType(threadGroupType));
            // 写数据 Job 启动
            writeJob.start();

        } else if (threadGroupType.equals("profile")) {
            // 读数据 Job 构造
            readJob = new ReadJob(DataImportConfig.getReaderThreadCount(), ProfileFileReader.class,
                    new BaseReaderInfo().setDataType(threadGroupType));
            // 读数据 Job 启动
            readJob.start();

            // 写数据 Job 构造
            writeJob = new WriteJob(DataImportConfig.getWriteThreadCount(), ProfileDataKafkaWriter.class,
                    new BaseWriteInfo().setBatchSize(DataImportConfig.getWriteBatchSize())
                            .setWriteInterval(DataImportConfig.getWriteInterval())
                            .setDataType(threadGroupType));
            // 写数据 Job 启动
            writeJob.start();
        }
        // The name is published last because startThreadGroup spins until it is set, so the
        // stop methods find readJob and writeJob assigned.
        threadName = Thread.currentThread().getName();
    }

    /**
     * Thread 启动，等待线程名称设置后返回
     */
    public String startThreadGroup() {
        // Busy-waits without sleeping until run sets the volatile threadName. The volatile field
        // makes that write, and the jobs assigned before it, visible to this thread.
        new Thread(this).start();
        while (threadName == null) {
        }
        return threadName;
    }

    /**
     * 停止 Read 线程
     */
    public boolean stopThreadGroupRead() {
        boolean readStopped;
        // Retries stop until it returns true, so this never returns false and blocks for as long
        // as the readers refuse to stop.
        do {
            readStopped = readJob.stop();
        } while (!readStopped);
        return true;
    }

    /**
     * 停止 Write 线程
     */
    public boolean stopThreadGroupWrite() {
        boolean writeStopped;
        // Writers are stopped separately from readers, so the caller chooses the order.
        do {
            writeStopped = writeJob.stop();
        } while (!writeStopped);
        return true;
    }
}
