/*
 * Checks how DataImportConfigUtil.initConfig picks the source folder and appKey for each conf
 * mode. The properties name one folder and key, and the arguments name another. Modes 0 and 1 read
 * from the properties folder and mode 2 from the argument folder; mode 0 takes the properties
 * appKey, while modes 1 and 2 take the argument one. An unknown mode or a missing folder makes
 * initConfig return false.
 */
package com.obtaren.migration.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtaren.migration.ImportFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataImportConfigUtilTest {
    private static File propsDir;
    private static File argDir;
    private static Properties properties;

    @BeforeClass
    public static void setUp() throws Exception {
        File root = Files.createTempDirectory("conf").toFile();
        // The log folder is set both as a system property and in DataImportConfig before any
        // initConfig call; the first test asserts it then exists as a directory.
        System.setProperty("LOG_DIR", root.getPath() + "/logs");
        DataImportConfig.setLogDir(root.getPath() + "/logs");
        propsDir = new File(root, "fromProps");
        argDir = new File(root, "fromArgs");
        propsDir.mkdirs();
        argDir.mkdirs();
        // The properties point at fromProps with propKey, debug on, broker localhost:9092 and a
        // 1000 ms write interval, while the arguments give fromArgs and argKey.
        properties = ImportFixture.settings(propsDir.getPath(), "propKey", true, "localhost:9092");
    }

    private static boolean init(String confMode, String sourceDir) {
        return DataImportConfigUtil.initConfig(confMode, properties, sourceDir, "argKey");
    }

    @Test
    public void confModesPickFolderAndAppKey() {
        assertTrue(init("0", argDir.getPath()));
        assertEquals(propsDir.getPath(), DataImportConfig.getReadDir());
        assertEquals("propKey", DataImportConfig.getAppId());
        assertTrue(DataImportConfig.isDebug());
        assertEquals("localhost:9092", DataImportConfig.getFzBrokerList());
        assertEquals(1000L, DataImportConfig.getWriteInterval());
        assertTrue(new File(DataImportConfig.getLogDir()).isDirectory());

        assertTrue(init("1", argDir.getPath()));
        assertEquals(propsDir.getPath(), DataImportConfig.getReadDir());
        assertEquals("argKey", DataImportConfig.getAppId());

        assertTrue(init("2", argDir.getPath()));
        assertEquals(argDir.getPath(), DataImportConfig.getReadDir());
        assertEquals("argKey", DataImportConfig.getAppId());
    }

    @Test
    public void unknownModeAndMissingFolderAreRefused() {
        // Mode 4 is refused, and so is mode 2 when the argument folder does not exist.
        assertFalse(init("4", argDir.getPath()));
        assertFalse(init("2", argDir.getPath() + "/missing"));
    }
}
