/*
 * Manual Kafka checks. main sends one JSON event through a producer configured like the project's
 * Kafka writers. fzConsumerTest joins a ZooKeeper-coordinated consumer group, reads topic fz_test
 * from the earliest retained offset and prints each message. zsKafkaProducer has an empty body.
 */
package com.obtaren.test;

import com.obtaren.migration.write.EGKafkaPartitioner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.consumer.ConsumerConfig;
import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;
import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;
import kafka.serializer.StringDecoder;
import kafka.utils.VerifiableProperties;

public class KafkaTest {
    public static void main(String[] args) {
        fzKafkaProducer();
    }

    public static void zsKafkaProducer() {
    }

    public static void fzKafkaProducer() {
        Properties props = new Properties();
        // The system property fz.kafka.brokerList points it at another broker.
        props.put("metadata.broker.list", System.getProperty("fz.kafka.brokerList", "192.168.10.55:9092"));
        // -1 makes each send wait for acknowledgement from all in-sync replicas.
        props.put("request.required.acks", "-1");
        props.put("key.serializer.class", "kafka.serializer.StringEncoder");
        props.put("value.serializer", "kafka.serializer.StringEncoder");
        props.put("serializer.class", "kafka.serializer.StringEncoder");
        // Keys are mapped to partitions by the same EGKafkaPartitioner the project's writers use.
        props.put("partitioner.class", EGKafkaPartitioner.class.getName());
        ProducerConfig config = new ProducerConfig(props);
        Producer<String, String> producer = new Producer<String, String>(config);


        // The key here is the fixed string test, not the payload's xwho that the project's writers
        // take as the key, so it can land on a different partition than the writers would choose.
        KeyedMessage<String, String> message = new KeyedMessage<>("event_YOUR_APP_ID", "test", "{\"xwhen\":1563505288000,\"xcontext\":{\"$utm_medium\":\"cpc\",\"$utm_campaign_id\":\"campaign_id001\",\"$network\":\"4G\",\"flag\":false,\"counts\":88,\"$os\":\"Android\",\"$platform\":\"JS\",\"$ip\":\"203.0.113.0\",\"$screen_height\":1920,\"$utm_term\":\"获客\",\"$is_login\":false,\"$if_first_day\":false,\"price\":7605.967,\"$importFlag\":1,\"$device_type\":\"PC设备\",\"$os_version\":\"Android 8.0\",\"$producttype\":[\"家电\"],\"click002_custom2\":4,\"$model\":\"Mate 9\",\"$screen_width\":1280,\"$channel\":\"百度\",\"$brand\":\"华为\",\"$utm_source\":\"今日头条\",\"$browser\":\"Chrome\",\"$app_version\":\"V1.0\",\"$lib\":\"Android\",\"$debug\":0,\"$utm_campaign\":\"产品运营大会\",\"$utm_content\":\"优惠信息\",\"$lib_version\":\"3.1.1\",\"time\":\"2018-01-13 17:36:12\",\"$manufacturer\":\"华为\",\"$session_id\":\"f006b39083a49c282b19f939d94caea7\"},\"appid\":\"YOUR_APP_ID\",\"xwhat\":\"click002\",\"xwho\":\"104073597\"}");
        producer.send(message);


    }

    private static void fzConsumerTest() {
        Properties props = new Properties();
        //基础配置
        props.put("zookeeper.connect", "192.168.221.216:2181");
        props.put("group.id", "jd-group");
        // smallest makes a group with no committed offset start from the oldest retained message
        // instead of only new ones.
        String offset = "smallest";
        //zk配置
        props.put("zookeeper.session.timeout.ms", "4000");
        props.put("zookeeper.sync.time.ms", "200");
        //数据配置
        props.put("auto.commit.interval.ms", "1000");
        props.put("auto.offset.reset", offset);


        ConsumerConfig consumerConfig = new ConsumerConfig(props);
        ConsumerConnector consumer = kafka.consumer.Consumer.createJavaConsumerConnector(consumerConfig);
        Map<String, Integer> topicCountMap = new HashMap<>();
        // One stream is requested for fz_test, so get(0) below is that single stream.
        topicCountMap.put("fz_test", 1);
        StringDecoder keyDecoder = new StringDecoder(new VerifiableProperties());
        StringDecoder valueDecoder = new StringDecoder(new VerifiableProperties());

        Map<String, List<KafkaStream<String, String>>> consumerMap =
                consumer.createMessageStreams(topicCountMap, keyDecoder, valueDecoder);
        KafkaStream<String, String> stream = consumerMap.get("fz_test").get(0);
        ConsumerIterator<String, String> it = stream.iterator();
        // With consumer.timeout.ms unset, hasNext blocks waiting for messages, so this loop runs
        // until the process is stopped.
        while (it.hasNext()) {
            System.out.println(it.next().message());
        }


    }
}
