/*
 * Gives every caller one shared BaseWrapper, created on the first getInstance call under the class
 * lock.
 */
package com.mellevex.east2westsdk;

/**
 * 游戏层使用的BaseWrapper单例
 */
public class Wrapper extends BaseWrapper {

    private static Wrapper mInstance = null;

    public static synchronized Wrapper getInstance() {
        if (mInstance == null) {
            mInstance = new Wrapper();
        }
        return mInstance;
    }
}
