/*
 * Stores and reads Java-serialized objects in Redis, opening a new Jedis connection for each call
 * from the settings PropertiesUtil holds. setValue serializes the value with ObjectOutputStream
 * and writes it with an expiry in milliseconds. getValue reads the bytes back, decodes them and
 * casts the result to the requested class.
 */
package com.obtaren.migration.redis.util;

import com.obtaren.migration.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import redis.clients.jedis.Jedis;

/**
 * @ClassName RedisUtils
 * @Description Stores Java-serialized values in Redis through Jedis
 */
public class RedisUtils {

    /**
     * Stores the value under key for expire milliseconds.
     */
    public static void setValue(String key, Object value, int expire) {
        try (Jedis jedis = getJedis()) {
            // psetex takes milliseconds, so an expire of 600000 keeps the value ten minutes. The
            // key is UTF-8 encoded, matching the lookup in getValue.
            jedis.psetex(key.getBytes(StandardCharsets.UTF_8), (long) expire, serialize(value));
        }
    }

    /**
     * Returns null when the key holds nothing.
     */
    public static <T> T getValue(String key, Class<T> clazz) {
        try (Jedis jedis = getJedis()) {
            byte[] bytes = jedis.get(key.getBytes(StandardCharsets.UTF_8));
            // A missing key returns null without decoding anything; a stored object of another
            // type makes clazz.cast throw ClassCastException.
            return bytes == null ? null : clazz.cast(deserialize(bytes));
        }
    }

    /**
     * redis.host and redis.port from the loaded properties; 127.0.0.1:6379 when none were loaded.
     */
    private static Jedis getJedis() {
        Properties properties = PropertiesUtil.getProperties();
        if (properties == null) {
            return new Jedis("127.0.0.1", 6379);
        }
        // If redis.port is absent, Integer.parseInt gets null and throws NumberFormatException.
        return new Jedis(properties.getProperty("redis.host"), Integer.parseInt(properties.getProperty("redis.port")));
    }

    private static byte[] serialize(Object value) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(value);
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            // Rethrown as the unchecked IllegalStateException, so setValue declares no exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(byte[] bytes) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // ClassNotFoundException arises when the stored object's class is not on this JVM's
            // class path.
            throw new IllegalStateException(e);
        }
    }
}
