package com.obtaren.migration.write;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.config.DataImportConfig;
import com.obtaren.migration.group.QueueGroup;
import com.obtaren.migration.monitor.ProfileDataImportMonitor;
import com.obtaren.migration.pojo.BaseRecord;
import com.obtaren.migration.pojo.FZDataFormat;
import com.obtaren.migration.pojo.FZKafkaDataRecord;
import com.obtaren.migration.util.ToolConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

import org.apache.log4j.Logger;

/**
 * Sends profile records to the profile topic, keyed by the xwho field of each record.
 */
public class ProfileDataKafkaWriter extends BaseWriter {
    private static Logger errorLogger = Logger.getLogger("error");
    private static Logger logger = Logger.getLogger("D");

    private Producer producer = null;
    private String kafkaTopic;
    private String dataType;
    private List<KeyedMessage> keyedMessageList = new ArrayList<>();

    public ProfileDataKafkaWriter(BaseWriteInfo writeInfo) {
        super(writeInfo);
        // This field is separate from BaseWriter's private dataType, which comes from writeInfo
        // and picks the queue that is read. This one only names the queue given to
        // addUpdateWriteDataByDataType.
        this.dataType = "profile";
        this.kafkaTopic = ToolConstants.PROFILE_TOPIC;
    }

    /**
     * 将数据写出到Kafka
     */
    @Override
    boolean writeBatch(List<BaseRecord> recordList) {
        // The producer is created on the first flush, so a writer that never flushes never
        // connects.
        if (producer == null) {
            producer = getProducer();
            logger.info("ProfileDataKafkaWriter - 初始化成功...");
        }
        // A failed send reports false, so BaseWriter keeps the batch and sends it again.
        boolean written = writeToFZKafka(recordList);
        // A stopped writer sends nothing more, so its producer is closed after its last batch.
        if (isStop()) {
            producer.close();
            producer = null;
        }
        return written;
    }

    /**
     * 将数据放入Kafka
     */
    private boolean writeToFZKafka(List<BaseRecord> recordList) {
        try {
            recordList.forEach(record -> {
                FZKafkaDataRecord fzRecord = (FZKafkaDataRecord) record;
                String sourceData = fzRecord.getData();
                // The data must be JSON in FZDataFormat shape, and its xwho becomes the message
                // key.
                FZDataFormat fzDataFormat = JSONObject.parseObject(sourceData, FZDataFormat.class);
                String xwho = fzDataFormat.getXwho();
                keyedMessageList.add(new KeyedMessage(this.kafkaTopic, xwho, sourceData));
            });
            // One send covers the whole batch, and the success count is added only if it returns
            // without an exception.
            producer.send(keyedMessageList);
            // Each record goes to QueueGroup only once it is sent, so a batch sent again is
            // counted once.
            recordList.forEach(record -> QueueGroup.addUpdateWriteDataByDataType(dataType, (FZKafkaDataRecord) record));
            ProfileDataImportMonitor.writeSucceedCount(recordList.size());
            return true;
        } catch (Exception e) {
            errorLogger.error(e);
            return false;
        } finally {
            // Cleared on failure too, so a failed batch's messages are not sent with the next one.
            keyedMessageList.clear();
        }
    }

    /**
     * 获取kafka client
     */
    public Producer getProducer() {
        Properties props = new Properties();
        props.put("metadata.broker.list", DataImportConfig.getFzBrokerList());
        // An acks value of -1 waits for all in-sync replicas to acknowledge.
        props.put("request.required.acks", "-1");
        props.put("key.serializer.class", "kafka.serializer.StringEncoder");
        props.put("value.serializer", "kafka.serializer.StringEncoder");
        props.put("serializer.class", "kafka.serializer.StringEncoder");
        // EGKafkaPartitioner picks the partition from the xwho key.
        props.put("partitioner.class", EGKafkaPartitioner.class.getName());
        ProducerConfig producerConfig = new ProducerConfig(props);
        return new Producer<>(producerConfig);
    }
}
