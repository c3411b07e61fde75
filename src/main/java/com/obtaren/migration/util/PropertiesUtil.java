/*
 * Holds one process-wide Properties loaded from a file path. getProperties returns null until
 * initProperties has run.
 */
package com.obtaren.migration.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @ClassName PropertiesUtil
 * @Description 配置文件加载
 */
public class PropertiesUtil {
    private static Properties properties;

    /**
     * 加载配置文件
     */
    public static void initProperties(String path) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        }
        // The field is replaced only after load succeeds, so a failed read leaves any earlier
        // settings in place.
        properties = props;
    }

    /**
     * This is null until initProperties has run.
     */
    public static Properties getProperties() {
        return properties;
    }
}
