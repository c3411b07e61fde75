/*
 * Process-wide registry of record queues, four per data type, kept in one concurrent map under
 * keys built from the type name plus a suffix. initQueue must be called for a type before its add
 * or get methods, which look the queue up and use it directly; the size methods instead report 0
 * for a type with no queue. Adds and polls are static synchronized and so share the class lock,
 * while the size and emptiness checks take no lock.
 */
package com.obtaren.migration.group;

import com.obtaren.migration.pojo.FZKafkaDataRecord;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * @ClassName QueueGroup
 * @Description 数据 Queue 管理类，存储从源数据文件中读取到的原始数据
 */
public class QueueGroup {

    /**
     * QueueMap 初始化
     **/
    private static ConcurrentMap<String, PriorityBlockingQueue<FZKafkaDataRecord>> queueMap = new ConcurrentHashMap<String, PriorityBlockingQueue<FZKafkaDataRecord>>();

    /**
     * 初始化 QueueMap
     **/
    public static void initQueue(String dataType) {
        // 原始数据 Queue
        PriorityBlockingQueue<FZKafkaDataRecord> dataQueue = new PriorityBlockingQueue<FZKafkaDataRecord>();
        // 错误数据 Queue
        PriorityBlockingQueue<FZKafkaDataRecord> errorDataQueue = new PriorityBlockingQueue<FZKafkaDataRecord>();
        // 待更新数据 Queue (读)
        PriorityBlockingQueue<FZKafkaDataRecord> updateReadDataQueue = new PriorityBlockingQueue<FZKafkaDataRecord>();
        // 待更新数据 Queue (写)
        PriorityBlockingQueue<FZKafkaDataRecord> updateWriteDataQueue = new PriorityBlockingQueue<FZKafkaDataRecord>();
        // For type "event" the keys are eventDataQueue, eventErrorDataQueue,
        // eventUpdateReadDataQueue and eventUpdateWriteDataQueue; calling initQueue again for a
        // type replaces its queues and drops any records still in them.
        queueMap.put(dataType + "DataQueue", dataQueue);
        queueMap.put(dataType + "ErrorDataQueue", errorDataQueue);
        queueMap.put(dataType + "UpdateReadDataQueue", updateReadDataQueue);
        queueMap.put(dataType + "UpdateWriteDataQueue", updateWriteDataQueue);
    }

    /**
     * 将数据添加到指定dataType的dataQueue中
     */
    public synchronized static void addDataByDataType(String dataType, FZKafkaDataRecord dataRecord) {
        // Without a comparator the queue orders records by their natural ordering, so each record
        // must be Comparable; if no queue exists for the type, the lookup yields null and this
        // throws NullPointerException.
        queueMap.get(dataType + "DataQueue").add(dataRecord);
    }

    public synchronized static FZKafkaDataRecord getDataByDataType(String dataType) {
        // poll does not wait: it returns the least record by that ordering, or null when the queue
        // is empty.
        return queueMap.get(dataType + "DataQueue").poll();
    }

    public synchronized static void addErrorDataByDataType(String dataType, FZKafkaDataRecord dataRecord) {
        queueMap.get(dataType + "ErrorDataQueue").add(dataRecord);
    }

    public synchronized static FZKafkaDataRecord getErrorDataByDataType(String dataType) {
        return queueMap.get(dataType + "ErrorDataQueue").poll();
    }

    public synchronized static void addUpdateReadDataByDataType(String dataType, FZKafkaDataRecord dataRecord) {
        queueMap.get(dataType + "UpdateReadDataQueue").add(dataRecord);
    }

    public synchronized static FZKafkaDataRecord getUpdateReadDataByDataType(String dataType) {
        return queueMap.get(dataType + "UpdateReadDataQueue").poll();
    }

    public synchronized static void addUpdateWriteDataByDataType(String dataType, FZKafkaDataRecord dataRecord) {
        queueMap.get(dataType + "UpdateWriteDataQueue").add(dataRecord);
    }

    public synchronized static FZKafkaDataRecord getUpdateWriteDataByDataType(String dataType) {
        return queueMap.get(dataType + "UpdateWriteDataQueue").poll();
    }

    /**
     * 获取指定dataType的dataQueue的大小
     */
    public static int getDataQueueSizeByDataType(String dataType) {
        // The size is a snapshot; other threads can change it right after it is read.
        if (queueMap.get(dataType + "DataQueue") != null) {
            return queueMap.get(dataType + "DataQueue").size();
        } else {
            return 0;
        }

    }

    public static int getUpdateReadQueueSize(String dataType) {
        if (queueMap.get(dataType + "UpdateReadDataQueue") != null) {
            return queueMap.get(dataType + "UpdateReadDataQueue").size();
        } else {
            return 0;
        }
    }

    public static int getUpdateWriteQueueSize(String dataType) {
        if (queueMap.get(dataType + "UpdateWriteDataQueue") != null) {
            return queueMap.get(dataType + "UpdateWriteDataQueue").size();
        } else {
            return 0;
        }

    }

    /**
     * 检查待更新 UpdateQueue 是否为空
     */
    public static boolean checkIfUpdateReadQueueIsEmpty() {
        // Only the event and profile types are checked, and a type that was never initialized
        // counts as empty.
        return getUpdateReadQueueSize("event") == 0 && getUpdateReadQueueSize("profile") == 0;
    }

    public static boolean checkIfUpdateWriteQueueIsEmpty() {
        return getUpdateWriteQueueSize("event") == 0 && getUpdateWriteQueueSize("profile") == 0;
    }

    /**
     * 检查 DataQueue 是否为空
     */
    public static boolean checkIfDataQueueIsEmpty() {
        // The same rule applies to the main data queues: sizes 0 and 0 give true, while 0 and 3
        // give false.
        return getDataQueueSizeByDataType("event") == 0 && getDataQueueSizeByDataType("profile") == 0;
    }

}
