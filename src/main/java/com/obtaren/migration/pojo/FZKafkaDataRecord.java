package com.obtaren.migration.pojo;

/**
 * One line read from a source file, with the topic and broker list it is sent to. lineNum is the
 * line's 1-based number in sourceFilePath.
 */
public class FZKafkaDataRecord extends BaseRecord {

    private static final long serialVersionUID = 2620385379370153112L;

    private String topic;
    private String sourceFilePath;
    private String brokerList;
    private String data;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public String getBrokerList() {
        return brokerList;
    }

    public void setBrokerList(String brokerList) {
        this.brokerList = brokerList;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
