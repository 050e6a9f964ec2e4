/*
 * Declares the listener through which the SDK hands results to the game: purchases and
 * supplemented orders, login and licence checks, exchange codes, ad and item state, and channel
 * account changes.
 */
package com.mellevex.east2westsdk;

import java.util.ArrayList;

/**
 * 游戏层实现的SDK回调
 */
public class Callback {

    /**
     * Every method returns void, so an implementation only reacts. The thread that calls it
     * depends on the caller; Utils.getParamUrl, for one, delivers onIsShowAds on its Handler's
     * thread.
     */
    public interface CallbackListener {
        void onPurchaseSuccessCallBack(Const.GameItem gi);

        void onPurchaseFailedCallBack(Const.GameItem gi);

        void onPurchaseCancelCallBack(Const.GameItem gi);

        void onSupplementPurchaseSuccessCallBack(Const.GameItem gi);

        void onSupplementPurchaseFailedCallBack(Const.GameItem gi, String productID, String orderID);

        void onLoginSuccessCallBack(Const.GameUser gu);

        void onLoginSuccessCallBack(String userName);

        void onLoginFailedCallBack();

        void onLoginCancelCallBack();

        void onLoginInvalidCallBack();

        void onLicenseSuccess();

        void onLicenseFailed();

        void onExchangeSuccessCallBack(String result, String pItemDesc);

        void onExchangeFailedCallBack(String exchangeCode, String pItemDesc);

        void onExchangeCancelCallBack();

        void onIsShowAds(boolean pIsShowAds);

        void onGameItemState(ArrayList<Const.GameItem> iis);

        void onGameItemPackage(ArrayList<Const.PackageGameItem> ppgis);

        void onChannelAccountLogoutCallBack();

        void onChannelAccountSwitchedCallBack(String channelAccount);
    }
}
