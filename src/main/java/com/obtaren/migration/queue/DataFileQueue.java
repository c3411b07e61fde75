/*
 * Process-wide registry of pending source files, one unbounded LinkedBlockingQueue per data type,
 * keyed as dataType + "FileQueue". initFileQueue must run before any other call; a dataType with
 * no queue makes the map lookup return null, and the call on it throws NullPointerException.
 */
package com.obtaren.migration.queue;

import com.obtaren.migration.pojo.TextFileRecord;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DataFileQueue {

    private static ConcurrentMap<String, LinkedBlockingQueue<TextFileRecord>> fileQueueMap = new ConcurrentHashMap<>();

    public static void initFileQueue() {
        LinkedBlockingQueue<TextFileRecord> eventFileQueue = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<TextFileRecord> profileFileQueue = new LinkedBlockingQueue<>();
        // Calling initFileQueue again replaces both queues, discarding any records still waiting.
        fileQueueMap.put("eventFileQueue", eventFileQueue);
        fileQueueMap.put("profileFileQueue", profileFileQueue);
    }

    public static void addFileRecordIntoQueue(String dataType, TextFileRecord textFileRecord) {
        fileQueueMap.get(dataType + "FileQueue").add(textFileRecord);
    }

    public static TextFileRecord getFileRecordFromQueue(String dataType) {
        // Non-blocking: an empty queue yields null.
        return fileQueueMap.get(dataType + "FileQueue").poll();
    }

    public static int getFileQueueSize(String dataType) {
        return fileQueueMap.get(dataType + "FileQueue").size();
    }


}
