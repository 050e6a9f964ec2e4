/*
 * Modal coin-shop dialog that cannot be cancelled. Its layout shows either an ad background with a
 * free-coins button or a plain background, chosen from Config.isNeedAd and the stored free-coin
 * count. Once the root is laid out, the three buy buttons and the three free-coin button variants
 * are moved to fixed fractions of the background's size. One click listener serves every view. Buy
 * buttons close the dialog and start PayUtil.goPay with a product name. Background taps reset the
 * Game status and close the dialog. The free-coin buttons run a cascade of network, cool-down and
 * daily-limit checks before ADUtil.showAD.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;

public class BuyCoinsDialog extends Dialog{


	public BuyCoinsDialog(Context context) {
		super(context,R.style.MyDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_coins);
		
		getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
		// Back-press and outside taps cannot close the dialog, so a background tap or a purchase
		// is the only way out.
		setCancelable (false); 
		
		View.OnClickListener listen = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
					// Tapping either background counts as closing the shop; the Game status is
					// reset to -999 before dismissing.
					case R.id.no_ad_bg:
					case R.id.ad_bg:
						AppUtil.flushLoading();
						dismiss();
						break;
					case R.id.buy1:	
						dismiss();
						PayUtil.goPay("Coins2000");
						break;
					case R.id.buy2:
						dismiss();
						PayUtil.goPay("Coins8000");
						break;
					case R.id.buy3:
						dismiss();
						PayUtil.goPay("Coins50000");
						break;
					// The missing breaks are deliberate: the black button checks the network, then
					// falls into the wait check, which falls into the daily-limit check. Each
					// check that fails shows its toast and breaks out. The wait button skips the
					// network check, and buy_show_ad skips both.
					case R.id.buy_show_ad_black:
						if(AppUtil.isHaveNetwork()==false){
							AppUtil.runUiToast("请检查您的网络连接......");
							break;
						}
					case R.id.buy_show_ad_wait:
						// The cool-down is 10 minutes, or 1 minute when Config.isDebugPay is set;
						// anything other than the literal "NOWAIT" is a message to show.
						String checkResult = isWaitGift(Config.isDebugPay ? 1 : 10);
						if(checkResult.equals("NOWAIT")==false)
						{
							AppUtil.runUiToast(checkResult);
							break;
						}
					case R.id.buy_show_ad:
						int freeCoinsCount = AppUtil.getDataAsInt(Config.freeCoinsCount);
						long freeCoinsDay = AppUtil.getDataAsLong(Config.freeCoinsDay);
						// Ten or more stored free-coin claims block the ad; below that the dialog
						// closes before the ad starts.
						if(freeCoinsCount >= 10){
							AppUtil.runUiToast("您今日领取已达上线，明天再来吧!");
						}else{
							dismiss();
							ADUtil.showAD("Coins");
						}
						break;
				}
			}			
		};

		// All buttons are looked up under buy_root, so each id must exist inside that layout or
		// the later calls fail on null.
		final View root = findViewById(R.id.buy_root);
		final View noAdBg = root.findViewById(R.id.no_ad_bg);
		final View adBg = root.findViewById(R.id.ad_bg);
		final View buy1 = root.findViewById(R.id.buy1);
		final View buy2 = root.findViewById(R.id.buy2);
		final View buy3 = root.findViewById(R.id.buy3);
		
        int freeCoinsCount = AppUtil.getDataAsInt(Config.freeCoinsCount);
        
		final View buy_show_ad = root.findViewById(R.id.buy_show_ad);
		final View buy_show_ad_black = root.findViewById(R.id.buy_show_ad_black);
		final View buy_show_ad_wait = root.findViewById(R.id.buy_show_ad_wait);
		// Only buy_show_ad can become visible here; the black and wait variants start hidden in
		// both branches. With isNeedAd false, as Config sets it, the plain background is always
		// used and every free-coin button is hidden.
		if(Config.isNeedAd && freeCoinsCount < 10){
        	buy_show_ad.setVisibility(View.VISIBLE);
        	buy_show_ad_black.setVisibility(View.GONE);
        	buy_show_ad_wait.setVisibility(View.GONE);
        	noAdBg.setVisibility(View.GONE);
        	adBg.setVisibility(View.VISIBLE);
        }else{
        	buy_show_ad.setVisibility(View.GONE);
        	buy_show_ad_black.setVisibility(View.GONE);
        	buy_show_ad_wait.setVisibility(View.GONE);
        	noAdBg.setVisibility(View.VISIBLE);
        	adBg.setVisibility(View.GONE);
        }
		
		// 按背景图尺寸比例摆放按钮
		root.post(new Runnable() {		
			@Override
			public void run() {
				
				// Runs from root.post, after layout, so noAdBg's left, top, width and height are
				// real values rather than zeros. Positions are relative to noAdBg even when adBg
				// is the visible background.
				final int l = noAdBg.getLeft();
				final int t = noAdBg.getTop();
				final int h = noAdBg.getHeight();
				final int w = noAdBg.getWidth();
				
				float autoSize;
				
				RelativeLayout.LayoutParams site;
				autoSize = 0.75f;
				// All buttons share one top margin: 75% down the background, minus half of buy2's
				// height. For example, with t=0, h=400 and buy2 60 px tall, y1 = 300 - 30 = 270.
				final int y1 = (int)(t + h * autoSize - buy2.getHeight() / 2);
				autoSize = 0.17f;
				// Left margins are fractions of the background width. With l=0 and w=1000, buy1
				// sits at 170, buy2 at 410, buy3 at 650, and all three free-coin variants at 670,
				// stacked in the same spot.
				final int x1 = (int)(l + w * autoSize);
				site = (RelativeLayout.LayoutParams)buy1.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x1;
				buy1.setLayoutParams(site);
				
				autoSize = 0.41f;
				final int x2 = (int)(l + w * autoSize);
				site = (RelativeLayout.LayoutParams)buy2.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x2;
				buy2.setLayoutParams(site);
				
				autoSize = 0.65f;
				final int x3 = (int)(l + w * autoSize);
				site = (RelativeLayout.LayoutParams)buy3.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x3;
				buy3.setLayoutParams(site);
				
				autoSize = 0.67f;
				final int x4 = (int)(l + w * autoSize);
				site = (RelativeLayout.LayoutParams)buy_show_ad.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x4;
				buy_show_ad.setLayoutParams(site);
				
				site = (RelativeLayout.LayoutParams)buy_show_ad_black.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x4;
				buy_show_ad_black.setLayoutParams(site);
				
				site = (RelativeLayout.LayoutParams)buy_show_ad_wait.getLayoutParams();
				site.topMargin = y1;
				site.leftMargin = x4;
				buy_show_ad_wait.setLayoutParams(site);
			}
		});
		
		noAdBg.setOnClickListener(listen);
		adBg.setOnClickListener(listen);
		buy1.setOnClickListener(listen);
		buy2.setOnClickListener(listen);
		buy3.setOnClickListener(listen);
		buy_show_ad.setOnClickListener(listen);
		buy_show_ad_black.setOnClickListener(listen);
		buy_show_ad_wait.setOnClickListener(listen);
	}
	
    /**
     * True only when the current time is after giftDay and falls on a different calendar date in
     * the default time zone. A stored time earlier the same day gives false, and so does one on a
     * later date.
     */
    private boolean nowTimeAsGiftDay(long giftDay){
        Calendar todayTime = Calendar.getInstance();
        todayTime.setTimeInMillis(System.currentTimeMillis());
        
        Calendar giftDayTime = Calendar.getInstance();
        giftDayTime.setTimeInMillis(giftDay);

        boolean isTodayAfterGift = false;
        int tYear = todayTime.get(Calendar.YEAR);
        int tMonth = todayTime.get(Calendar.MONTH);
        int tDay = todayTime.get(Calendar.DAY_OF_MONTH);
        
        int gYear = giftDayTime.get(Calendar.YEAR);
        int gMonth = giftDayTime.get(Calendar.MONTH);
        int gDay = giftDayTime.get(Calendar.DAY_OF_MONTH);
        
        if(todayTime.after(giftDayTime) && (tYear != gYear || tMonth != gMonth|| tDay != gDay)){
        	isTodayAfterGift = true;
        	Log.i("COUNT", "ZS TEST COINS::At after");
        }else{
        	isTodayAfterGift = false;
        }
        
        return isTodayAfterGift;
    }
	
	//检查领取间隔时间
	private String isWaitGift(int t)
	{
		// Reads the last claim time in milliseconds from preferences. A missing value reads as 0,
		// which makes the elapsed time huge and gives "NOWAIT".
		long nowTime = System.currentTimeMillis();
		long mTime = AppUtil.getDataAsLong(Config.AD_COUNT_SECOND);
		
		// These hour, minute and second totals since the epoch are only logged; the decision uses
		// the seconds values alone.
		long nowHours = nowTime / (60 * 60 * 1000);
		long nowMinutes = nowTime / (60 * 1000) ;
		long nowSeconds = nowTime / (1000);
		Log.i("COUNT", "At isWaitGift,the nowTime is::" + nowTime);
		Log.i("COUNT", "At isWaitGift,the nowTime is::" + nowHours + ":" + nowMinutes + ":" + nowSeconds);

		long mHours = mTime / (60 * 60 * 1000);
		long mMinutes = mTime / (60 * 1000) ;
		long mSeconds = mTime / (1000);
		Log.i("COUNT", "At isWaitGift,the nowTime is::" + mTime);
		Log.i("COUNT", "At isWaitGift,the mTime is::" + mHours + ":" + mMinutes + ":" + mSeconds);
		
		// Elapsed whole seconds since the stored time, found by truncating both times to seconds
		// before subtracting.
		long SECOND = nowSeconds - mSeconds;

		String res = "NOWAIT";
		if(SECOND < t * 60){
			// The remainder counts down from t minutes. With t=10 and SECOND=125: lastMinutes = 10
			// - 1 - 2 = 7 and lastSecond = 59 - 5 = 54, so the message gives 7 minutes 54 seconds.
			int lastMinutes = t - 1 - (int)SECOND / 60;
			int lastSecond = 59 - (int)(SECOND % 60);
			res = "冷却中,请 " + lastMinutes + " 分 " + lastSecond + " 秒后重试!";
		}
		
		return res;
	}
}
