/*
 * Runs one BaseWriter's doWrite loop on its own thread. start returns only after run has recorded
 * the thread's name, which WriteJob uses as its map key. stop only raises the writer's stop flag,
 * after which doWrite sends its held records and returns.
 */
package com.obtaren.migration.write;

public class WriteThread implements Runnable {
    private BaseWriter writer;
    private BaseWriteInfo writeInfo;
    private volatile String threadName; //线程名

    public String getThreadName() {
        return this.threadName;
    }

    public WriteThread(BaseWriter writer, BaseWriteInfo writeInfo) {
        this.writer = writer;
        this.writeInfo = writeInfo;
    }

    /**
     * 停线程
     */
    public boolean stop() {
        writer.setStop(true);
        return true;
    }

    @Override
    public void run() {
        this.threadName = Thread.currentThread().getName();
        writer.doWrite();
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
}
