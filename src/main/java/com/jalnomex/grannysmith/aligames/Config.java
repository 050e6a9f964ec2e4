/*
 * Central constants plus the exchange-code listener. The three compile-time flags switch ads, the
 * splash screen and debug pay timing. The string keys name the SharedPreferences entries that
 * AppUtil reads and writes. exchangeListen turns an SDK exchange result into a status value stored
 * on the Game singleton, and shows a toast from a background thread through AppUtil.runUiToast. Of
 * its callbacks, only the three exchange ones have bodies.
 */
package com.jalnomex.grannysmith.aligames;

import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.Const;

import java.util.ArrayList;

public abstract class Config {
	/**
	 * These are final compile-time constants, so branches that test them, such as the ad layout in
	 * BuyCoinsDialog, are fixed at build time.
	 */
	public static final boolean isNeedAd = false;
	public static final boolean isNeedSplash = false;
	public static final boolean isDebugPay = false;
	
	/**
	 * Preference keys: BuyCoinsDialog reads AD_COUNT_SECOND as the last claim time in milliseconds
	 * and freeCoinsCount as the number of claims.
	 */
	public static final String giftDay = "giftDay";
    public static final String AD_COUNT_SECOND = "adCountSecond";
	public static final String giftCount = "giftCount";
	
	public static final String freeCoinsDay = "freeCoinsDay";
	public static final String freeCoinsCount = "freeCoinsCount";
	
	/**
	 * Mutable and shared, starting as "ERROR" until some code assigns it.
	 */
	public static String payLoadingName = "ERROR";
	
	/*
	 * 兑换码结果回调
	 */
	public static Callback.CallbackListener exchangeListen = new Callback.CallbackListener() {
		@Override
		public void onPurchaseSuccessCallBack(Const.GameItem gi) {
		}
		
		@Override
		public void onPurchaseFailedCallBack(Const.GameItem gi) {
			
		}
		
		@Override
		public void onPurchaseCancelCallBack(Const.GameItem gi) {
			
		}
		
		@Override
		public void onSupplementPurchaseSuccessCallBack(Const.GameItem gi) {
			
		}
		
		@Override
		public void onSupplementPurchaseFailedCallBack(Const.GameItem gi, String productID, String orderID) {
			
		}
		
		@Override
		public void onLoginSuccessCallBack(Const.GameUser gu) {
			
		}
		
		@Override
		public void onLoginSuccessCallBack(String userName) {
			
		}
		
		@Override
		public void onLoginFailedCallBack() {
			
		}
		
		@Override
		public void onLoginCancelCallBack() {
			
		}
		
		@Override
		public void onLoginInvalidCallBack() {
			
		}
		
		@Override
		public void onLicenseSuccess() {
			
		}
		
		@Override
		public void onLicenseFailed() {
			
		}
		
		@Override
		public void onExchangeSuccessCallBack(String result, String pItemDesc) 
		{
			// Matches the result string exactly, as a switch on String does. Each known product id
			// stores its matching Game value as the status: 2000 for the coins, or 701, 702 or 703
			// for an unlock.
			switch (result) {
			case "com.jalnomex.grannysmith.coins.2000":
				
				Game.getInstance().setStatus(Game.getInstance().Coins2000);
				AppUtil.runUiToast("兑换成功:2000金币");
				break;
			case "com.jalnomex.grannysmith.unlock.scruffy":
				
				Game.getInstance().setStatus(Game.getInstance().buyScruffy);
				AppUtil.runUiToast("兑换成功:解锁笨笨狗");
				break;
			case "com.jalnomex.grannysmith.unlock.stanley":
				
				Game.getInstance().setStatus(Game.getInstance().buyStanley);
				AppUtil.runUiToast("兑换成功:解锁史爷爷");
				break;
			case "com.jalnomex.grannysmith.unlock.ouie":
				
				Game.getInstance().setStatus(Game.getInstance().buyOuie);
				AppUtil.runUiToast("兑换成功:解锁救火员欧易");
				break;
			// An unknown result changes no status and shows no toast, so any waiting state is left
			// as it is.
			default:
				break;
			}
		}
		
		@Override
		public void onExchangeFailedCallBack(String exchangeCode,
				String pItemDesc) {
			// Failure and cancel both reset the status through flushLoading; only failure also
			// tells the player the code was wrong.
			AppUtil.flushLoading();
			AppUtil.runUiToast("兑换码错误!");
		}
		
		@Override
		public void onExchangeCancelCallBack() {
			AppUtil.flushLoading();
		}
		
		@Override
		public void onIsShowAds(boolean pIsShowAds) {
			
		}
		
		@Override
		public void onGameItemState(ArrayList<Const.GameItem> iis) {
			
		}
		
		@Override
		public void onGameItemPackage(ArrayList<Const.PackageGameItem> ppgis) {
			
		}
		
		@Override
		public void onChannelAccountLogoutCallBack() {
			
		}
		
		@Override
		public void onChannelAccountSwitchedCallBack(String channelAccount) {
			
		}
		
	};
}
