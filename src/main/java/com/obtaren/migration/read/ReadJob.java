package com.obtaren.migration.read;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Starts threadCount reader threads of one BaseReader subclass and keeps them by thread name so
 * stop can reach each one.
 */
public class ReadJob implements Runnable, Serializable {
    private static final long serialVersionUID = 6931733021526406521L;
    private int threadCount;
    private Class<? extends BaseReader> readThreadClass;
    private volatile String threadName; //线程名
    private BaseReaderInfo baseReaderInfo;
    public ConcurrentMap<String, ReadThread> threadMap = new ConcurrentHashMap<String, ReadThread>();

    public ReadJob(int threadCount, Class<? extends BaseReader> readThreadClass, BaseReaderInfo readerInfo) {
        this.threadCount = threadCount;
        this.readThreadClass = readThreadClass;
        this.baseReaderInfo = readerInfo;
    }

    @Override
    public void run() {
        // ======启动threadCount批线程worker
        for (int i = 0; i < this.threadCount; i++) {
            try {
                // The reader class needs a public constructor taking BaseReaderInfo.
                Constructor constructor = readThreadClass.getConstructor(BaseReaderInfo.class);
                BaseReader baseReader = (BaseReader) constructor.newInstance(baseReaderInfo);
                ReadThread readThread = new ReadThread(baseReader, baseReaderInfo);
                readThread.start();
                threadMap.put(readThread.getThreadName(), readThread);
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

    /**
     * Only sets each reader's stop flag and returns without waiting for the threads to end.
     */
    public boolean stop() {
        Iterator<String> iterator = this.threadMap.keySet().iterator();
        while (iterator.hasNext()) {
            threadMap.get(iterator.next()).stop();
        }
        return true;
    }
}
