/*
 * Runs a BaseReader's doRead loop on its own thread: start launches the thread, waits until run
 * has recorded the thread's name and returns it; stop sets the reader's stop flag, so doRead ends
 * after its current iteration.
 */
package com.obtaren.migration.read;

import com.obtaren.migration.pojo.BaseRecord;

public class ReadThread implements Runnable {

    private BaseReader reader;
    private BaseReaderInfo readerInfo;

    /**
     * volatile so the spin in start sees the name written by the new thread.
     */
    private volatile String threadName;

    public String getThreadName() {
        return threadName;
    }

    public ReadThread(BaseReader reader, BaseReaderInfo readerInfo) {
        this.reader = reader;
        this.readerInfo = readerInfo;
    }

    public boolean stop() {
        reader.setStop(true);
        return true;
    }

    @Override
    public void run() {
        this.threadName = Thread.currentThread().getName();
        reader.doRead();
    }

    public String start() {
        new Thread(this).start();
        // Busy-waits without sleeping; the returned name is never null.
        while (threadName == null) {
        }
        return threadName;
    }


    /**
     * Demo: starts a reader whose source switch always succeeds and prints the child and main
     * thread names.
     */
    public static void main(String[] args) {
        BaseReader reader = new BaseReader(new BaseReaderInfo()) {
            @Override
            BaseRecord readSingle() {
                return new BaseRecord() {
                    @Override
                    public long getLineNum() {
                        return super.getLineNum();
                    }
                };
            }

            @Override
            boolean switchReadSource() {
                return true;
            }
        };
        String threadName = new ReadThread(reader, new BaseReaderInfo()).start(); // 返回子线程的名字
        System.out.println("subThreadName:" + threadName);
        System.out.println("mainThreadName:" + Thread.currentThread().getName());
    }
}
