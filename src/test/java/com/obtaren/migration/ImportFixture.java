package com.obtaren.migration;

import com.obtaren.migration.bootstrap.Application;
import com.obtaren.migration.pojo.JobInfo;
import com.obtaren.migration.pojo.SingleFileGroupInfo;
import com.obtaren.migration.pojo.TextFileRecord;
import com.obtaren.migration.redis.util.RedisUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import kafka.server.KafkaServerStartable;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * A job's folders (data, logs, bin, conf) in a temporary root, with ZooKeeper and a Kafka broker
 * started inside the test JVM on free ports. LOG_DIR points at logs before the first logger.
 */
public class ImportFixture {
    public final File root;
    public final File data;
    public final File logs;
    public final File conf;
    /**
     * A fresh appKey for each fixture gives each test its own event_ and profile_ topic names and
     * its own job ids in the shared Redis.
     */
    public final String appKey = "k" + UUID.randomUUID().toString().replace("-", "");
    public final String brokerList;
    private Properties brokerProps;
    private KafkaServerStartable broker;

    public ImportFixture(boolean debug) throws Exception {
        root = Files.createTempDirectory("import").toFile();
        data = new File(root, "data");
        logs = new File(root, "logs");
        conf = new File(root, "conf/dataMigration.properties");
        data.mkdirs();
        logs.mkdirs();
        new File(root, "bin").mkdirs();
        conf.getParentFile().mkdirs();
        // Set before the Logger calls below, which are the first loggers this fixture creates.
        System.setProperty("LOG_DIR", logs.getPath());
        // Lowers these four logger hierarchies to WARN, so broker and client chatter stays out of
        // test output.
        for (String name : new String[]{"kafka", "org.apache.kafka", "org.apache.zookeeper", "org.I0Itec"}) {
            Logger.getLogger(name).setLevel(Level.WARN);
        }
        // The broker is started before the properties file is written, because the file needs the
        // broker's listener address.
        brokerList = startBroker();
        try (FileOutputStream out = new FileOutputStream(conf)) {
            settings(data.getPath(), appKey, debug, brokerList).store(out, null);
        }
        // shutdown.log starts with a value other than 0; CleanStopTest writes 0 to ask a running
        // application to stop.
        write("logs/shutdown.log", "1");
    }

    /** Every key of conf/dataMigration.properties, with a 1 s write interval. */
    public static Properties settings(String dataDir, String appKey, boolean debug, String brokerList) {
        Properties p = new Properties();
        p.setProperty("base.source.dataDir", dataDir);
        p.setProperty("base.appKey", appKey);
        p.setProperty("debug", String.valueOf(debug));
        p.setProperty("fz.kafka.brokerList", brokerList);
        // One reader thread and one writer thread, with a 500-record batch and a 1000 ms write
        // interval, so the small test files are sent when the interval expires rather than when a
        // batch fills. DataImportConfigUtilTest reads the interval back as 1000L.
        p.setProperty("read.threadCount", "1");
        p.setProperty("write.threadCount", "1");
        p.setProperty("write.batchSize", "500");
        p.setProperty("write.timeoutInterval", "1000");
        p.setProperty("redis.host", "127.0.0.1");
        p.setProperty("redis.port", "6379");
        return p;
    }

    private String startBroker() throws Exception {
        File zkDir = new File(root, "zk");
        // 60 is the limit on client connections. In the next line, 500 is ZooKeeper's tick time in
        // milliseconds, and zkDir holds both snapshots and logs.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", freePort()), 60);
        factory.startup(new ZooKeeperServer(zkDir, zkDir, 500));
        // The listener port is chosen once, so restartBroker comes back on the same address that
        // clients and the properties file already use.
        String listener = "127.0.0.1:" + freePort();
        Properties p = new Properties();
        p.setProperty("zookeeper.connect", "127.0.0.1:" + factory.getLocalPort());
        p.setProperty("broker.id", "0");
        p.setProperty("listeners", "PLAINTEXT://" + listener);
        p.setProperty("log.dirs", new File(root, "kafka").getPath());
        // Auto-created topics get three partitions, so keyed records spread across them. The
        // offsets topic is set to one replica and one partition because a single broker cannot
        // host more replicas.
        p.setProperty("num.partitions", "3");
        p.setProperty("offsets.topic.replication.factor", "1");
        p.setProperty("offsets.topic.num.partitions", "1");
        // The properties are kept so restartBroker can rebuild the broker with the same port and
        // kafka log folder, which keeps topics and stored messages across stopBroker.
        brokerProps = p;
        restartBroker();
        return listener;
    }

    public void stopBroker() {
        broker.shutdown();
        // awaitShutdown blocks until the broker has fully stopped, so the test's next step sees it
        // down.
        broker.awaitShutdown();
    }

    /** Starts the broker on the same port and log folder. */
    public void restartBroker() {
        // A new KafkaServerStartable is built from the saved properties on every start, including
        // the first from startBroker.
        broker = KafkaServerStartable.fromProps(brokerProps);
        broker.startup();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket is closed on return so ZooKeeper or the
        // broker can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes the lines to a file below root. */
    public File write(String path, String... lines) throws IOException {
        File file = new File(root, path);
        // Each line is written as UTF-8 and followed by the platform line separator, the last line
        // included. The parent folder must already exist.
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    /** A valid source line for xwho. */
    public static String line(String xwho) {
        // The line carries xwho, xwhat, xwhen, xcontext and appid. ApplicationImportTest shows
        // appid replaced by appKey and $importFlag added to xcontext by the time the record
        // reaches Kafka.
        return "{\"xwho\":\"" + xwho + "\",\"xwhat\":\"click\",\"xwhen\":1563505288000,\"xcontext\":{\"k\":1},\"appid\":\"src\"}";
    }

    /** Stores a job record with these event files and no profile files, and bin/JobConf to resume it. */
    public void storeJob(String jobId, int eventWritten, TextFileRecord... eventFiles) throws IOException {
        SingleFileGroupInfo event = new SingleFileGroupInfo();
        // The list is copied into an ArrayList because Arrays.asList alone gives a fixed-size
        // list.
        event.setSourceFileInfo(new ArrayList<>(Arrays.asList(eventFiles)));
        event.setTotalWriteCount(eventWritten);
        SingleFileGroupInfo profile = new SingleFileGroupInfo();
        profile.setSourceFileInfo(new ArrayList<>());
        JobInfo stored = new JobInfo();
        stored.setEvent(event);
        stored.setProfile(profile);
        // The record is kept for ten minutes. It goes through Java serialization in RedisUtils, so
        // JobInfo and its parts must be Serializable.
        RedisUtils.setValue(jobId, stored, 600_000);
        // bin/JobConf takes the form jobId#appKey#dataDir, the same layout ApplicationImportTest
        // checks after a new job starts.
        write("bin/JobConf", jobId + "#" + appKey + "#" + data.getPath());
    }

    public String[] args(String startMode, String confMode) {
        // The argument order is the conf file, log folder, start mode, conf mode, appKey and data
        // folder.
        return new String[]{conf.getPath(), logs.getPath(), startMode, confMode, appKey, data.getPath()};
    }

    public void runApplication(String startMode, String confMode) {
        // Runs in this JVM. The tests read Application.jobId and consume topics right after this
        // returns, while the import threads keep running.
        Application.main(args(startMode, confMode));
    }

    /** Runs Application in a child JVM with the test class path; its output goes to child.out. */
    public Process startChild(String startMode, String confMode) throws IOException {
        // The child uses the same java binary and class path as the test, so it loads the same
        // Application and dependencies; redirectErrorStream sends stderr into child.out as well.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Application.class.getName()));
        command.addAll(Arrays.asList(args(startMode, confMode)));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(root, "child.out")).start();
    }

    public String read(String path) throws IOException {
        File file = new File(root, path);
        // A missing file reads as an empty string, so polling loops can call this before the file
        // appears.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Polls topic from the beginning until count records came, then 2 s more for any extra. */
    public List<ConsumerRecord<String, String>> consume(String topic, int count, long timeoutMs) {
        Properties p = new Properties();
        p.setProperty("bootstrap.servers", brokerList);
        // A random group id, together with the earliest offset reset, reads the topic from its
        // first record on every call. A 1 s metadata age picks up a topic that is created after
        // subscribe.
        p.setProperty("group.id", UUID.randomUUID().toString());
        p.setProperty("auto.offset.reset", "earliest");
        p.setProperty("metadata.max.age.ms", "1000");
        p.setProperty("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        p.setProperty("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        List<ConsumerRecord<String, String>> records = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(p)) {
            consumer.subscribe(Collections.singletonList(topic));
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                consumer.poll(500).forEach(records::add);
                if (records.size() >= count) {
                    // Once count is reached, the deadline moves to at most 2 s ahead and never
                    // later. For example, with a 30000 ms timeout and count reached at 4 s, the
                    // loop ends at about 6 s, because later passes keep the smaller end.
                    end = Math.min(end, System.currentTimeMillis() + 2000);
                }
            }
        }
        // This may hold fewer than count when the timeout passes, or more when extra records
        // arrive in the grace period, so callers assert the size.
        return records;
    }

    /** Polls the job record in Redis until it matches, or returns the last one read. */
    public static JobInfo awaitJob(String jobId, Predicate<JobInfo> done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        JobInfo job = RedisUtils.getValue(jobId, JobInfo.class);
        // A missing record (null) keeps the polling going too. After the timeout, the last value
        // read is returned even if it is null or unmatched, and the caller asserts on it.
        while ((job == null || !done.test(job)) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            job = RedisUtils.getValue(jobId, JobInfo.class);
        }
        return job;
    }
}
