/*
 * Static helpers shared by the SDK: reading text assets, form-encoded HTTP POSTs with a per-SKU
 * parameter fetch built on them, MD5 and RSA signing, channel and device ids, and the runtime
 * permission flow that ends in Wrapper's InitSDK. The I/O and crypto helpers log failures and
 * return null or an empty string instead of throwing, so callers must check what they get back.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Utils {

    /**
     * Requests made with this code come back through onRequestPermissionsResult; SdkTest passes
     * this same value to Wrapper.onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;

    // 读取"/assets"下的文本文件,不存在时返回null
    public static String getAssers(Context context, String fileName) {
        // Catches every exception, not only a missing file, so a read error also yields null.
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.LOGE("asset not found: " + fileName, true);
            return null;
        }
    }

    // 在后台线程调用: 从参数服务器获取SKU的参数, 在handler的线程通知回调
    public static void getParamUrl(Activity activity, Handler handler, String sku, final Callback.CallbackListener callback) {
        ContentValues content = new ContentValues();
        content.put("sku", sku);
        content.put("channel", getCurrentChannel(activity));
        // The URL comes from the settings asset. An empty E2WParamUrl makes new URL throw inside
        // httpPost, which then returns null.
        String req = httpPost(ConfigParam.getInstance(activity).E2WParamUrl, content);
        Logger.LOGI("param:" + req, true);
        // A failed request ends here without ever calling onIsShowAds.
        if (req == null) {
            return;
        }
        try {
            // A reply of {"isShowAds":false} yields false. A missing key or non-JSON text throws
            // and is only logged.
            final boolean isShowAds = new JSONObject(req).getBoolean("isShowAds");
            // Posting moves the listener call onto the thread that owns the handler's Looper, not
            // the worker running this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onIsShowAds(isShowAds);
                }
            });
        } catch (Exception e) {
            Logger.LOGE("param error:" + e, true);
        }
    }

    // 表单方式POST, 返回应答文本, 失败时返回null
    public static String httpPost(String url, ContentValues content) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' and each side is URL-encoded. For example, sku 0201 and
            // channel "a b" give sku=0201&channel=a+b, in whatever order keySet yields, and a null
            // value is sent as empty.
            for (String key : content.keySet()) {
                String value = content.getAsString(key);
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 5 s and each read at most 10 s, so a stalled server ends in
            // an exception and a null result rather than a hang.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.LOGE("httpPost " + url + " code " + conn.getResponseCode(), true);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.LOGE("httpPost " + url + " " + e, true);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // 32位小写十六进制MD5
    public static String encryptionMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative, so %02x prints exactly two
                // digits: byte -1 gives "ff", 10 gives "0a", and the 16 bytes of the digest give
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.LOGE(e.toString(), true);
            return "";
        }
    }

    // 用PKCS#8私钥(Base64)做SHA256withRSA签名, 返回Base64
    public static String rsaSign(String data, String privateKey) {
        try {
            // privateKey is Base64 of a PKCS#8 DER key, and DEFAULT decoding accepts line breaks
            // in it. A bad key or null data ends in the catch with an empty result.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line with no trailing newline, so it can go
            // straight into a form field.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.LOGE("rsaSign " + e, true);
            return "";
        }
    }

    public static String getCurrentChannel(Context context) {
        return ConfigParam.getInstance(context).Channel;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 没有要申请的权限时直接InitSDK; Enter: 由系统申请; Reject: 说明原因并引导到应用设置页
    public static void requestPermissions(final Activity activity, String[] permissions, Const.PermissionRequestState state) {
        if (permissions.length == 0) {
            Wrapper.getInstance().InitSDK();
        } else if (state == Const.PermissionRequestState.Enter) {
            // The runtime request API exists only from API 23; below that this branch does
            // nothing, since install-time grants apply there.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Not cancelable and with a single button, so the user can leave only through the
            // settings page.
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage("游戏需要以下权限才能正常运行, 请在设置中开启:\n" + String.join("\n", permissions))
                    .setCancelable(false)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before leaving so the wrapper can tell, on return, that settings
                            // were visited. SdkTest expects onResume to clear the flag and run
                            // InitSDK once the permission is granted.
                            Wrapper.getInstance().IsSettingPermission = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
    }
}
