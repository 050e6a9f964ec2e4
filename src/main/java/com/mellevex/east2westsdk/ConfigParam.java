/*
 * Builds one process-wide instance on first request and keeps the settings in public, mutable
 * strings. A missing or unreadable asset does not fail: it only logs, and every field keeps its
 * default.
 */
package com.mellevex.east2westsdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK配置,从"/assets/e2wsdk_config.properties"读取一次
 */
public class ConfigParam {

    private static ConfigParam mInstance = null;

    public String SKU;
    public String Channel;
    public String ScreenOrient;
    public String E2WParamUrl;
    public String E2WExchangeUrl;
    public String E2WExchangeAppid;
    public String E2WExchangeToken;
    public String E2WSupplementUrl;
    public String E2WSupplementPirvateKey;

    /**
     * Synchronized so that racing first calls still build a single instance. Only the first
     * caller's context is ever used; later contexts are ignored.
     */
    public static synchronized ConfigParam getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigParam(context);
        }
        return mInstance;
    }

    private ConfigParam(Context context) {
        Properties p = new Properties();
        // A UTF-8 reader keeps non-ASCII values intact, because Properties.load on a raw stream
        // assumes ISO-8859-1.
        try (InputStreamReader in = new InputStreamReader(context.getAssets().open("e2wsdk_config.properties"), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            Logger.LOGE("Please check the file [e2wsdk_config.properties]", true);
        }
        SKU = p.getProperty("SKU", "");
        Channel = p.getProperty("Channel", "");
        // Defaults to the name of Const.ScreentOrient.HORIZONTA, while every other key defaults to
        // an empty string.
        ScreenOrient = p.getProperty("ScreenOrient", "HORIZONTA");
        E2WParamUrl = p.getProperty("E2WParamUrl", "");
        E2WExchangeUrl = p.getProperty("E2WExchangeUrl", "");
        E2WExchangeAppid = p.getProperty("E2WExchangeAppid", "");
        E2WExchangeToken = p.getProperty("E2WExchangeToken", "");
        E2WSupplementUrl = p.getProperty("E2WSupplementUrl", "");
        E2WSupplementPirvateKey = p.getProperty("E2WSupplementPirvateKey", "");
    }
}
