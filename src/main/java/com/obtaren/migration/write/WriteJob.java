/*
 * Starts threadCount writers of one class and keeps them so they can be stopped together. start
 * runs run on a new thread and spins until run has finished starting the workers and set its name.
 * run builds each writer by reflection through its BaseWriteInfo constructor, wraps it in a
 * WriteThread, starts it and stores it in threadMap under that thread's name. stop raises the stop
 * flag on each stored worker and returns true without waiting for them to end.
 */
package com.obtaren.migration.write;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WriteJob implements Runnable, Serializable {
    private static final long serialVersionUID = -5680004351642656726L;
    private int threadCount;
    private Class<? extends BaseWriter> writeThreadClass;
    private volatile String threadName; //线程名
    private BaseWriteInfo baseWriteInfo;
    public ConcurrentMap<String, WriteThread> threadMap = new ConcurrentHashMap<String, WriteThread>();

    public WriteJob(int threadCount, Class<? extends BaseWriter> writeThreadClass, BaseWriteInfo writeInfo) {
        this.threadCount = threadCount;
        this.writeThreadClass = writeThreadClass;
        this.baseWriteInfo = writeInfo;
    }

    @Override
    public void run() {
        // ======启动threadCount批线程worker
        for (int i = 0; i < this.threadCount; i++) {
            try {
                // The writer class needs a public constructor taking BaseWriteInfo. If it has
                // none, or construction throws, the error is printed and that worker is skipped,
                // so fewer than threadCount may run.
                Constructor constructor = writeThreadClass.getConstructor(BaseWriteInfo.class);
                BaseWriter baseWriter = (BaseWriter) constructor.newInstance(baseWriteInfo);
                WriteThread writeThread = new WriteThread(baseWriter, baseWriteInfo);
                writeThread.start();
                // WriteThread.start returns only once the name is set, so this key is never null.
                threadMap.put(writeThread.getThreadName(), writeThread);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // The name is published last because start spins until it is set, so stop reaches every
        // thread started here.
        this.threadName = Thread.currentThread().getName();
    }

    /**
     * 非阻塞 job线程
     * 返回 threadName
     */
    public String start() {
        new Thread(this).start();
        while (this.threadName == null) {
        }
        return this.threadName;
    }

    public boolean stop() {
        Iterator<String> iterator = this.threadMap.keySet().iterator();
        while (iterator.hasNext()) {
            threadMap.get(iterator.next()).stop();
        }
        return true;
    }
}
