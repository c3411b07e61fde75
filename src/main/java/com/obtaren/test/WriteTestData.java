/*
 * Writes a JSON-lines test input file. For each file number (only 1 here) it appends 1000 objects
 * to test_<n>.json. Each object has xwho test_<n>, xwhat test_<i>, an xwhen of the current
 * milliseconds plus i, and a nested xContent map.
 */
package com.obtaren.test;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.migration.util.ToolConstants;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class WriteTestData {
    public static void main(String[] args) {
        for (int i = 1; i <= 1; i++) {
            writeTestData(i);
        }
    }

    private static void writeTestData(int j) {
        try {
            // true opens the file in append mode, so each run adds another 1000 lines instead of
            // replacing them.
            FileWriter fw = new FileWriter("/Users/example/Desktop/ImportJsonToKafkaTest/data/test_" + j + ".json", true);
            BufferedWriter bw = new BufferedWriter(fw);
            for (int i = 0; i < 1000; i++) {
                JSONObject fzObj = new JSONObject();
                // Every record in one file shares the same xwho, which is the field the Kafka
                // writers use as the message key.
                fzObj.put("xwho", ("test_" + j));
                fzObj.put("xwhat", "test_" + i);
                fzObj.put("xwhen", System.currentTimeMillis() + i);
                JSONObject xContent = new JSONObject();
                xContent.put("$os", "Android 11." + i);
                xContent.put("$id", i);
                xContent.put("$a", "a" + i);
                xContent.put("$b", "b" + i);
                xContent.put("$c", "c" + i);
                fzObj.put("xContent", xContent);
                String data = fzObj.toJSONString();
                // Lines are separated by ToolConstants.LINE_SEPARATOR, so each object sits on its
                // own line.
                bw.write(data + ToolConstants.LINE_SEPARATOR);
            }
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
