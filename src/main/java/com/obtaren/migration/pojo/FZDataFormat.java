/*
 * Target shape for a validated event or profile line: fastjson binds the JSON keys appid, xwho,
 * xwhat, xwhen and xcontext to these fields, so converting through this class keeps only those
 * five keys.
 */
package com.obtaren.migration.pojo;

import com.alibaba.fastjson.JSONObject;

public class FZDataFormat {
     String appid;
     String xwho;
     String xwhat;
     /**
      * Primitive long: a missing xwhen would bind as 0, but the readers reject such lines before
      * binding.
      */
     long xwhen;
     JSONObject xcontext;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public JSONObject getXcontext() {
        return xcontext;
    }

    public void setXcontext(JSONObject xcontext) {
        this.xcontext = xcontext;
    }

    public String getXwho() {
        return xwho;
    }

    public void setXwho(String xwho) {
        this.xwho = xwho;
    }

    public String getXwhat() {
        return xwhat;
    }

    public void setXwhat(String xwhat) {
        this.xwhat = xwhat;
    }

    public long getXwhen() {
        return xwhen;
    }

    public void setXwhen(long xwhen) {
        this.xwhen = xwhen;
    }
}
