/*
 * Holds the public-field data classes and enums that the SDK and the game share. The fields carry
 * no checks, so any of them may be null, and GameUser and PackageGameItem declare no fields at
 * all.
 */
package com.mellevex.east2westsdk;

/**
 * SDK与游戏层之间传递的数据和枚举
 */
public class Const {

    public static class GameItem {
        public String index; //产品索引
        public String cpOrderID; //订单号
    }

    public static class GameUser {
    }

    public static class PackageGameItem {
    }

    // 兑换码请求参数
    public static class ExchangeParam {
        public String appid;
        public String accesstoken;
        public String exchangeUrl;
        public Callback.CallbackListener callback;
    }

    public enum ScreentOrient {
        HORIZONTA,
        VERTICAL,
    }

    public enum LoginType {
        LOGIN_HUAWEI_REQUIRED,
    }

    // Enter: 启动时申请, Reject: 被拒绝后再次申请
    public enum PermissionRequestState {
        Enter,
        Reject,
    }
}
