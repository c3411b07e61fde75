/*
 * Checks that EGKafkaPartitioner sends equal keys to the same partition whatever String instance
 * holds them. It also checks that every result lies in [0, partitions), including for a key whose
 * hash is Integer.MIN_VALUE, where a plain Math.abs would stay negative.
 */
package com.obtaren.migration.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import kafka.utils.VerifiableProperties;
import org.junit.Test;

public class EGKafkaPartitionerTest {

    @Test
    public void sameKeySamePartitionAlwaysInRange() {
        EGKafkaPartitioner partitioner = new EGKafkaPartitioner(new VerifiableProperties(new Properties()));
        // new String creates a distinct instance, so the partition must follow the key's content,
        // not its identity.
        assertEquals(partitioner.partition("104073597", 7), partitioner.partition(new String("104073597"), 7));
        // "polygenelubricants".hashCode() is Integer.MIN_VALUE
        for (String key : new String[]{"polygenelubricants", "u-1", "xwho"}) {
            int partition = partitioner.partition(key, 3);
            assertTrue(key, partition >= 0 && partition < 3);
        }
        // With a single partition, every key must map to 0.
        assertEquals(0, partitioner.partition("any", 1));
    }
}
