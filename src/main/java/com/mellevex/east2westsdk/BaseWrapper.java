/*
 * Base layer that channel-specific wrappers extend so the game calls one API. Initialise stores
 * the activity and callback, loads the product table, starts the splash-image chain, restores
 * pending payment request ids from shared preferences, queues a parameter fetch and requests any
 * missing permissions. Work that needs the UI thread or a background thread goes through mHandler,
 * whose three message kinds start the parameter fetch (1), show splash images (2) and open the
 * redeem-code dialog (3). Results of login, redeeming, purchase and order recovery go back to the
 * game through mCallback. The static request-id map is shared by addRequestId, removeRequestId and
 * supplementPurchase, and the whole map is written back to preferences after each change.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class: BaseWrapper
 * 将各渠道SDK封装成类似BaseWrapper的层,使游戏层调用融合SDK和具体的渠道SDK相识做到统一。
 * 需要不同渠道继承时使用。
 */
public class BaseWrapper {

    /**
     * Product table built in Initialise; it stays null until then, so the purchase overloads that
     * look items up need Initialise to have run.
     */
    protected ConfigProducts mProduct = null;
    /**
     * Last SKU passed to setSku; Initialise sets it before the parameter fetch is queued.
     */
    protected String mSku;
    /**
     * Server endpoint for order recovery, read from ConfigParam in Initialise and used by every
     * supplementPurchase request.
     */
    protected String mE2WSupplementUrl;
    /**
     * Listener that receives every result reported by this class; null until Initialise, which is
     * why several public methods check it first.
     */
    protected com.mellevex.east2westsdk.Callback.CallbackListener mCallback;
    /**
     * Becomes true only when the splash chain finds no next asset image, either after the last
     * image or at once when no splash image exists.
     */
    protected boolean mIsSplash = false;

    /**
     * Preferences key under which the pending request-id map is saved and loaded.
     */
    protected static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";
    /**
     * Pending orders, requestId to goodsId, not yet confirmed by the server. It is static, so all
     * wrapper instances share it, and Initialise replaces it with a fresh copy loaded from
     * preferences.
     */
    protected static Map<String, String> CheckPayRequestIdmap = null;

    /**
     * Returns the listener given to Initialise, or null before that.
     */
    public com.mellevex.east2westsdk.Callback.CallbackListener GetCallback(){

        return mCallback;
    }

    /**
     * Redeems a code synchronously on the calling thread, posting appid, sign and cdkey to the
     * configured exchange URL. With code "0" the "msg" array holds JSON object strings mapping an
     * item key to a count, and the success callback fires once per unit with quantity "1". For
     * example, msg ["{\"gold\":\"3\"}"] gives three calls of ("gold", "1"). Any other code sends
     * errmsg to the failure callback.
     */
    public void RedeemCode(String redeemCode) {

        String AppId = ConfigParam.getInstance(mActivity).E2WExchangeAppid;
        String accesstoken = ConfigParam.getInstance(mActivity).E2WExchangeToken;
        // The sign is the MD5 of the access token followed directly by the code, with no
        // separator, which is the same scheme the dialog path uses.
        String sign = Utils.encryptionMD5(accesstoken + redeemCode);
        ContentValues content = new ContentValues();
        content.put("appid", AppId);
        content.put("sign", sign);
        content.put("cdkey", redeemCode);
        String log = Utils.httpPost(ConfigParam.getInstance(mActivity).E2WExchangeUrl, content);
        // When httpPost returns null, neither success nor failure is reported.
        if (log != null) {
            JSONTokener jsonParser = new JSONTokener(log);

            try {
                JSONObject Parameter = (JSONObject) jsonParser.nextValue();

                // The code is read as a string, so a numeric 0 from the server also matches "0"
                // after org.json converts it.
                String errorcodeString =Parameter.getString("code");
                if (errorcodeString.equalsIgnoreCase("0")) {
                    JSONArray jArroy = Parameter.getJSONArray("msg");
                    int nNum = jArroy.length();
                    for (int i = 0; i < nNum; i++) {
                        String strkey = jArroy.getString(i);

                        // Each array element is itself JSON text and is parsed a second time into
                        // an object.
                        JSONObject jsonObject = new JSONObject(strkey);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String num = jsonObject.getString(key);
                            // A count of "0" fires no callback for that key.
                            int keyNum = Integer.parseInt(num);
                            for (int j = 0; j < keyNum; j++) {
                                mCallback.onExchangeSuccessCallBack(key, "1");
                            }
                        }
                    }

                } else {
                    // If errmsg is absent, getString throws, and the catch below reports the
                    // failure with an empty code instead of the server code.
                    String errorMsg = Parameter.getString("errmsg");
                    mCallback.onExchangeFailedCallBack(errorcodeString, errorMsg);
                    Logger.LOGI(log, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures are reported with an empty error code and the exception text as
                // the message.
                mCallback.onExchangeFailedCallBack("", e.toString());
            }
        }


    }

    /**
     * Activity given to Initialise; dialogs, config lookups, toasts and runOnUiThread calls all
     * use it.
     */
    protected Activity mActivity = null;

    protected String[] mRequestPermissions;

    /**
     * Stores the SKU and queues message 1, so the parameter fetch starts from the handler rather
     * than on the caller's stack.
     */
    protected void setSku(String sku) {
        mSku = sku;


        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.obj = sku;
        mHandler.sendMessage(message);
    }

    /**
     * Hook with an empty body here; Initialise passes it the orientation read from config so
     * subclasses can apply it.
     */
    protected void setScreentOrient(Const.ScreentOrient screentOrient) {
    }

    // 1: 获取参数, 2: 显示启动图, 3: 兑换码输入框
    protected Handler mHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that constructs
        // this object, so messages run on that thread, normally the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The SKU arrives in obj. The fetch runs on a new thread and receives mHandler
                    // so it can post back.
                    final String sku = (String) msg.obj;
                    //获取参数
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getParamUrl(mActivity, mHandler, sku, mCallback);
                        }
                    }).start();
                    break;
                case 2:
                    // obj carries the activity whose window shows the image; arg1 carries the
                    // index of the image in the chain.
                    final Activity activity = (Activity) msg.obj;
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // Index 0 maps to e2wsdk_splash.png and index n to e2wsdk_splashn.png; for
                    // example, arg1 = 2 opens e2wsdk_splash2.png.
                    final int count = msg.arg1;

                    String name = "e2wsdk_splash.png";
                    if (count > 0) {
                        name = "e2wsdk_splash" + count + ".png";
                    }
                    InputStream in = null;
                    // A missing asset throws here; the exception is swallowed so that in stays
                    // null, which ends the chain.
                    try {
                        in = activity.getResources().getAssets().open(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (in != null) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The view is added through a post on the decor view so it runs on the UI
                        // thread once the window can take views.
                        activity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                final ImageView image = new ImageView(activity);
                                image.setImageBitmap(bitmap);
                                // addContentView lays the full-screen image over the existing
                                // content instead of replacing it.
                                activity.addContentView(image, params);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                // A background thread holds the image for about 3000 ms so the UI
                                // thread is not blocked while it waits.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Removal is delayed 300 ms while the next image is queued
                                        // at once, so the next image is already on screen before
                                        // this one disappears and there is no visible gap between
                                        // them.
                                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewGroup vg = (ViewGroup) image.getParent();
                                                vg.removeView(image);
                                            }
                                        }, 300);


                                        activity.getWindow().getDecorView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Message message = mHandler.obtainMessage();
                                                message.what = 2;
                                                message.obj = activity;
                                                // The next message asks for the following index; the
                                                // chain keeps going until the open above fails.
                                                message.arg1 = count + 1;
                                                mHandler.sendMessage(message);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                    } else {
                        // The chain has ended, so the splash is marked as finished.
                        mIsSplash = true;
                    }
                    break;
                case 3:
                {
                    // ExchangeParam carries the appid, token, URL and callback captured when
                    // exchange was called.
                    final Const.ExchangeParam ep = (Const.ExchangeParam)msg.obj;
                    // Builds the dialog on the UI thread, whatever thread the handler runs on.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final EditText inputServer = new EditText(mActivity);

                            // Entered codes are capped at 10 characters.
                            inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("请输入兑换码:").setView(
                                    inputServer).setNegativeButton(
                                    "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cancel callback fires on a new background
                                            // thread, not on the UI thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Log.i("zs redeem test loding","exit ");
                                                    ep.callback.onExchangeCancelCallBack();

                                                }
                                            }).start();
                                        }
                                    });
                            builder.setPositiveButton(
                                    "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The network post runs off the UI thread; it reads the
                                    // EditText text from this worker thread once the button is
                                    // pressed.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            String cdkey = inputServer.getText().toString();
                                            // Token followed by the code, hashed with MD5, the
                                            // same sign scheme as RedeemCode.
                                            String prKey = ep.accesstoken + cdkey;
                                            String sign = Utils.encryptionMD5(prKey);
                                            Log.i("zs redeem test loding","sign is " + sign);
                                            ContentValues content = new ContentValues();
                                            content.put("appid", ep.appid);
                                            content.put("sign", sign);
                                            content.put("cdkey", cdkey);
                                            Log.i("zs redeem test loding","content is " + content);
                                            String log = Utils.httpPost(ep.exchangeUrl, content);

                                            Log.i("zs redeem test loding","log is " + log);
                                            if (log != null) {
                                                JSONTokener jsonParser = new JSONTokener(log);

                                                try {
                                                    JSONObject Parameter = (JSONObject) jsonParser.nextValue();

                                                    String errorcodeString =Parameter.getString("code");

                                                    // Parsing matches RedeemCode: each unit of each key
                                                    // gives one success callback with quantity "1".
                                                    if (errorcodeString.equalsIgnoreCase("0")) {
                                                        JSONArray jArroy = Parameter.getJSONArray("msg");
                                                        int nNum = jArroy.length();
                                                        for (int i = 0; i < nNum; i++) {
                                                            String strkey = jArroy.getString(i);

                                                            JSONObject jsonObject = new JSONObject(strkey);
                                                            Iterator<String> iterator = jsonObject.keys();
                                                            while (iterator.hasNext()) {
                                                                String key = iterator.next();
                                                                String num = jsonObject.getString(key);
                                                                int keyNum = Integer.parseInt(num);
                                                                for (int j = 0; j < keyNum; j++) {
                                                                    ep.callback.onExchangeSuccessCallBack(key, "1");
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // Unlike RedeemCode, a missing errmsg still reports
                                                        // the server code, with "error" as the message.
                                                        ep.callback.onExchangeFailedCallBack(errorcodeString, Parameter.optString("errmsg", "error"));
                                                        Logger.LOGI(log, true);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ep.callback.onExchangeFailedCallBack("", e.toString());
                                                }
                                            }

                                        }
                                    }).start();
                                }
                            });
                            Log.i("zs redeem test loding","show start ");
                            // With setCancelable(false) the back key cannot dismiss the dialog, so
                            // only the two buttons close it.
                            builder.setCancelable(false);
                            builder.show();
                            Log.i("zs redeem test loding","show end ");

                        }
                    });
                }
                    break;
            }

        }
    };


    public ConfigProducts getProduct() {
        return mProduct;
    }

    /**
     * mIsSplash starts false until the splash chain started by Initialise ends.
     */
    public BaseWrapper() {
        mIsSplash = false;
    }

    /**
     *  图片在"/assets"目录下，先显示"e2wsdk_splash.png"，之后依次显示"e2wsdk_splash1.png"、"e2wsdk_splash2.png"……，直到找不到为止。
     */
    public void Initialise(Activity activity, com.mellevex.east2westsdk.Callback.CallbackListener callback) {

        // The fields are set first because the messages queued below and the later steps read
        // mActivity and mCallback.
        mActivity = activity;
        mCallback = callback;
        mProduct = new ConfigProducts(activity);
        Logger.LOGD("[basewrapper]init-" + mActivity);

        // Starts the splash chain at index 0, the unnumbered image.
        Message message = mHandler.obtainMessage();
        message.what = 2;
        message.obj = activity;
        message.arg1 = 0;
        mHandler.sendMessage(message);

        // The returned instance is not kept; the call comes before the static load so the
        // preference store named "pay_request_ids" is set up for getHashMapData and
        // putHashMapData.
        SharedPreferencesUtil.getInstance(activity,"pay_request_ids");
        // Copied into a ConcurrentHashMap so the supplement thread can iterate while entries are
        // removed. Calling Initialise again reloads the map from storage.
        CheckPayRequestIdmap = new ConcurrentHashMap<>(SharedPreferencesUtil.getHashMapData(UNCHECKPAYREQUESTID,String.class));

        // Queues message 1, which starts the parameter fetch on a background thread.
        setSku("0201");
        String strScreenOrient = ConfigParam.getInstance(activity).ScreenOrient;

        Const.ScreentOrient screenOrient = Const.ScreentOrient.HORIZONTA;
        // Only the exact string "VERTICAL" selects vertical; any other value, including lower
        // case, leaves horizontal.
        if (strScreenOrient.compareTo("VERTICAL") == 0) {
            screenOrient = Const.ScreentOrient.VERTICAL;
        }
        setScreentOrient(screenOrient);

        mE2WSupplementUrl = ConfigParam.getInstance(mActivity).E2WSupplementUrl;

        // true marks this as the start-up check, so the request uses the Enter state.
        CheckPermission(true);
    }

    /**
     * Runs from onRequestPermissionsResult once every permission is granted; here it only logs,
     * and subclasses put their channel setup in it.
     */
    protected void InitSDK() {
        Logger.LOGD(GetStoreName() + "[InitSDK]");
    }

    /**
     * Collects the permissions declared in the manifest that are not yet granted and hands them to
     * Utils.requestPermissions. A missing package name is only logged.
     */
    private void CheckPermission(boolean isStartCheck) {
        try {
            String[] permissions = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> permissionReqeust = new LinkedList<>();

            for (int i = 0; i < permissions.length; i++) {

                int checkSelfPermission = ContextCompat.checkSelfPermission(mActivity, permissions[i]);

                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionReqeust.add(permissions[i]);
                    Logger.LOGD("[basewrapper]CheckPermission-" + permissions[i]);
                }
            }

            // The list is passed even when it is empty; the state is Enter on start-up and Reject
            // on the re-check after returning from settings.
            Utils.requestPermissions(mActivity, permissionReqeust.toArray(new String[permissionReqeust.size()]), isStartCheck? Const.PermissionRequestState.Enter: Const.PermissionRequestState.Reject);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login progress that Login() checks before deciding what to do.
     */
    enum LoginState {
        eNotLogin,
        eLogined,
        eNotAccount,
    }

    protected LoginState mLoginState = LoginState.eNotLogin;
    /**
     * Player id sent as userID in order-recovery requests; Login() sets it from the device id in
     * the eNotAccount state.
     */
    protected String mUUid;

    /**
     * Public flag for callers to set before sending the user to the permission settings page;
     * onResume re-checks once and clears it.
     */
    public boolean IsSettingPermission = false;

    /**
     * The default license check succeeds at once when a callback is set.
     */
    public void CheckLience() {
        Logger.LOGD(GetStoreName() + "[CheckLience]");

        if (mCallback != null) {
            mCallback.onLicenseSuccess();
        }
    }

    /**
     * The default login reports success with an empty string; channel wrappers override it.
     */
    public void login(Const.LoginType loginType) {
        Logger.LOGI(GetStoreName() + "[login]" + loginType);

        if (mCallback != null) {
            mCallback.onLoginSuccessCallBack("");
        }
    }

    public void logout() {
        Logger.LOGI(GetStoreName() + "[logout]");
    }

    /**
     * Looks the item up by index; an unknown index is only logged and no callback fires.
     */
    public void purchase(String productIndex) {
        

        ConfigProducts.Item item = mProduct.getItem(productIndex);
        if (item == null) {
            Logger.LOGE("item error[item is null]" + productIndex);
        } else {
            purchase(item);
        }
    }

    /**
     * Here it only logs the item; channel wrappers override it to start the real payment.
     */
    public void purchase(ConfigProducts.Item item) {
        Logger.LOGI(GetStoreName() + "[purchase:" + item.sProductIndex + "," + item.sProductPrice + "," + item.sProductName + "]");
    }

    /**
     * Writes the given price and name into the looked-up item before delegating, so the logged and
     * charged values come from the caller.
     */
    public void purchase(String productIndex, String productPrice, String productName) {
        ConfigProducts.Item item = mProduct.getItem(productIndex);
        if (item == null) {
            Logger.LOGE("item error[item is null]" + productIndex, true);
        } else {
            item.sProductPrice = productPrice;
            item.sProductName = productName;
            purchase(item);
        }
    }

    /**
     * Records a pending order and saves the whole map. The map exists only after Initialise, and
     * ConcurrentHashMap rejects a null requestId or goodsId with a NullPointerException.
     */
    public void addRequestId(String requestId,String goodsId) {
        CheckPayRequestIdmap.put(requestId,goodsId);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    /**
     * Drops a confirmed order and saves the whole map again.
     */
    public void removeRequestId(String requestId) {
        CheckPayRequestIdmap.remove(requestId);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    /**
     * Allows one recovery pass at a time; the calling thread sets it and the worker clears it
     * after the loop, so volatile makes the change visible across threads.
     */
    protected volatile boolean mIsSupplement = false;

    // 向服务器查询未确认的订单，并通过回调通知补单结果
    public void supplementPurchase() {
        if(mCallback == null || mActivity == null){
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        // A second call during a pass starts no new thread and only shows a toast.
        if(!mIsSupplement) {
            mIsSupplement = true;
            new Thread(new Runnable() {
                public void run() {

                    Logger.LOGE("start supplement!");
                    // Entries may be removed while this iterator runs; a ConcurrentHashMap
                    // iterator tolerates that without throwing ConcurrentModificationException.
                    Iterator<Map.Entry<String, String>> it = CheckPayRequestIdmap.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        final String reqId = entry.getKey();
                        Logger.LOGI("requid:" + reqId, true);
                        ContentValues content = new ContentValues();

                        String channel = Utils.getCurrentChannel(mActivity);

                        // A fresh random value goes into both the request body and the signed text
                        // for each request.
                        Random random = new SecureRandom();
                        String rand = "" + random.nextInt();
                        content.put("userID", mUUid);
                        content.put("requestId", reqId);
                        content.put("channel", channel);
                        content.put("rand", rand);

                        // The signed text has the form "requestId=<id>&<rand>", for example
                        // "requestId=A1&12345", and is RSA-signed with the configured private key.
                        String data = "requestId=" + reqId + "&" + rand;
                        String privateKey = ConfigParam.getInstance(mActivity).E2WSupplementPirvateKey;
                        String sign = Utils.rsaSign(data, privateKey);
                        content.put("sign", sign);

                        // appid comes from the config SKU, not from mSku.
                        content.put("appid", ConfigParam.getInstance(mActivity).SKU);

                        String req = Utils.httpPost(mE2WSupplementUrl, content);
                        final String goodsid = entry.getValue();
                        Logger.LOGI("req:" + req, true);
                        // A null or empty reply keeps the entry for the next pass and fires no
                        // callback.
                        if (req != null && !req.isEmpty()) {
                            JSONTokener jsonTokener = new JSONTokener(req);
                            try {
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                if (jsonObject != null) {
                                    final int code = jsonObject.getInt("code");

                                    // Code 0 means confirmed: the entry is removed before the
                                    // success callback runs on the UI thread.
                                    if (code == 0) {
                                        removeRequestId(reqId);
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseSuccessCallBack(item);
                                            }
                                        });
                                    } else if (code == 1) {
                                        // A missing msg throws into the catch below, leaving the
                                        // entry in place with no callback.
                                        final String msg = jsonObject.getString("msg");
                                        Logger.LOGI(code + "[" + msg + "]");
                                        removeRequestId(reqId);
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseFailedCallBack(item, code + "", msg);
                                            }
                                        });
                                    } else {
                                        final String msg = jsonObject.getString("msg");
                                        Logger.LOGD(code + "[" + msg + "]");
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Const.GameItem item = new Const.GameItem();
                                                item.index = goodsid;
                                                item.cpOrderID = reqId;
                                                mCallback.onSupplementPurchaseFailedCallBack(item, code + "", msg);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.LOGE(e.toString(), true);
                            }
                        }
                    }
                    mIsSupplement = false;
                }
            }

            ).start();
        }
        else
        {
            // While a pass is running, a toast asks the user to wait.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(mActivity,"查询中，请稍候...",Toast.LENGTH_LONG).show();
                }
            });

        }


    }

    public void onRestart() {
        Logger.LOGI(GetStoreName() + "[onRestart]");
    }

    public void onPause() {
        Logger.LOGI(GetStoreName() + "[onPause]");
    }

    // 从权限设置页返回时重新检查权限
    public void onResume() {
        Logger.LOGI(GetStoreName() + "[onResume]");

        // The re-check runs only after a trip to settings, and the flag is cleared so each trip
        // triggers one re-check.
        if (IsSettingPermission) {
            CheckPermission(false);
            IsSettingPermission = false;
        }
    }

    public void onStop() {
        Logger.LOGI(GetStoreName() + "[onStop]");
    }

    public void onDestroy() {
        Logger.LOGI(GetStoreName() + "[onDestroy]");
    }

    /**
     * The runtime class's simple name, so log lines show which channel wrapper wrote them.
     */
    public String GetStoreName() {
        return this.getClass().getSimpleName();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LOGI(GetStoreName() + "[onActivityResult]");
    }

    public void onNewIntent(Intent intent) {
        Logger.LOGI(GetStoreName() + "[onNewIntent]");
    }

    /**
     * Permissions still denied are requested again in the Reject state; once none remain, InitSDK
     * runs. A cancelled request arrives with empty arrays, which counts as none denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.LOGI(GetStoreName() + "[onRequestPermissionsResult]");
        List<String> requestPermission = new LinkedList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                requestPermission.add(permissions[i]);
            }
        }

        if (requestPermission.size() > 0) {
            Utils.requestPermissions(mActivity, requestPermission.toArray(new String[requestPermission.size()]), Const.PermissionRequestState.Reject);
        } else {
            InitSDK();
        }
    }

    /**
     * The base wrapper is not that channel; a subclass can override this to return true.
     */
    public boolean IsTencentChannel() {
        return false;
    }

    /**
     * Does nothing once logged in. In the eNotAccount state it uses the device id as the player id
     * without calling login; in every other state it calls login with LOGIN_HUAWEI_REQUIRED.
     */
    public void Login() {
        if (mLoginState != LoginState.eLogined) {
            if (mLoginState == LoginState.eNotAccount) {
                mUUid = Utils.getDeviceId(mActivity);
            } else {
                login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
            }
        }
    }

    /**
     * Opens the redeem dialog using the exchange URL from config.
     */
    public void redeem() {
        if(mCallback == null || mActivity == null){
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        String url = ConfigParam.getInstance(mActivity).E2WExchangeUrl;
        redeem(url);
    }

    /**
     * Reads appid and token from config and opens the redeem dialog against the given URL.
     */
    public void redeem(String exchangeUrl) {
        if(mCallback == null || mActivity == null){
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        String AppId = ConfigParam.getInstance(mActivity).E2WExchangeAppid;
        String accesstoken = ConfigParam.getInstance(mActivity).E2WExchangeToken;
        Log.i("zs redeem test loding","appid = " + AppId );
        exchange(AppId,accesstoken,exchangeUrl);
    }

    /**
     * Packs the parameters and the current callback into an ExchangeParam and queues message 3,
     * which shows the input dialog on the UI thread.
     */
    public void exchange(String AppId , String accesstoken, String exchangeUrl) {
        if(mCallback == null || mActivity == null){
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        Log.i("zs redeem test loding","exchangeUrl = " + exchangeUrl );
        Message message = mHandler.obtainMessage();
        message.what = 3;
        Const.ExchangeParam ep = new Const.ExchangeParam();
        ep.appid = AppId;
        ep.accesstoken = accesstoken;
        ep.exchangeUrl = exchangeUrl;
        ep.callback = mCallback;
        message.obj = ep;
        mHandler.sendMessage(message);
    }

    /**
     * Shows a confirm dialog. Confirming finishes the activity and kills the process straight
     * away, so later lifecycle callbacks may not run.
     */
    public void exitGame() {
        if(mCallback == null || mActivity == null){
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }


    /**
     * Same dialog for several activities; a null list returns without showing anything. It has no
     * Initialise check and relies on mActivity being set.
     */
    public void exitGame(final ArrayList<Activity> activityList) {
        if(activityList==null)
        {
            return;
        }
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Each listed activity is asked to finish before the process is killed.
                        for(int i=0;i<activityList.size();i++)
                        {
                            activityList.get(i).finish();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
}
