package com.obtaren.migration.write;

import kafka.producer.Partitioner;
import kafka.utils.VerifiableProperties;

/**
 * Picks the partition from the message key (xwho), so one user's records stay on one partition.
 */
public class EGKafkaPartitioner implements Partitioner {

    /**
     * The old producer creates the partitioner through this constructor.
     */
    public EGKafkaPartitioner(VerifiableProperties properties) {
    }

    @Override
    public int partition(Object key, int numPartitions) {
        // The remainder lies in (-numPartitions, numPartitions), so its absolute value is a valid
        // partition even for a negative hashCode.
        return Math.abs(key.hashCode() % numPartitions);
    }
}
