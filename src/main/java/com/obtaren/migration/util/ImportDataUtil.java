/*
 * Builds each import job id from a fixed prefix, the app id and a random UUID, so repeated calls
 * give different ids.
 */
package com.obtaren.migration.util;

import java.util.UUID;

/**
 * @ClassName ImportDataUtil
 */
public class ImportDataUtil {
    /**
     * 生成任务标识, e.g. IMPORT_JSON_TO_KAFKA_app1_35999bf1-8f7f-4e31-9479-f7a844c3cf10
     */
    public static String getJobId(String appId) {
        return "IMPORT_JSON_TO_KAFKA_" + appId + "_" + UUID.randomUUID();
    }
}
