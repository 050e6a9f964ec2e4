/*
 * Runs a gift dialog that can be claimed once per calendar day. isShouldShowGift must be called
 * first: it checks the stored claim time, picks a random item code, adds a bonus on certain claim
 * counts and stores the result in dayGiftCode. show() then builds the layout. A claim button saves
 * the claim time, bumps the claim count, passes the code to Game.setStatus and shows a message
 * that getMsg decodes from it. The claim time and count are kept in AppUtil storage under
 * Config.giftDay and Config.giftCount, and both paths share them.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Random;

public class Gift extends Dialog{

	private final String TAG = "Gift";
	/**
	 * The last digit picks the item (1–3 give one item, 4–6 give two of the same). The hundreds
	 * digit picks the coin bonus.
	 */
	private int dayGiftCode;
	AlertDialog.Builder dialog;
	
	public Gift(Context context) {
		super(context, R.style.MyDialogTheme);
	}
	
	public void setDayGiftCode(int giftCode){
		this.dayGiftCode = giftCode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_gift);
		// The result dialog is built on Main.activity, so Main's onCreate must have run before
		// this dialog is shown.
		dialog = new AlertDialog.Builder(Main.activity);
		dialog.setTitle(R.string.get_gift_title);
		dialog.setNegativeButton(R.string.yes_button , null);
		
		getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
		setCancelable(false);
		
		final View.OnClickListener listen = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.go:
					// The claim time is saved first, so a second isShouldShowGift call on the same
					// day returns false.
					AppUtil.setDataAsLong(Config.giftDay , System.currentTimeMillis());
					dismiss();
					addCount();
					Game.getInstance().setStatus(dayGiftCode);
					dialog.setMessage(getMsg(dayGiftCode));
					dialog.show();
					break;
				case R.id.doubleGo:
					AppUtil.setDataAsLong(Config.giftDay , System.currentTimeMillis());
					dismiss();
					addCount();
					// For codes 101–399 the hundreds are doubled and the item digit gains three,
					// so 202 becomes 202 + 200 + 3 = 405 (item 5, coin digit 4). Other codes only
					// gain three, so 2 becomes 5.
					if(dayGiftCode > 100 && dayGiftCode < 400)
						dayGiftCode = dayGiftCode + (dayGiftCode / 100) * 100 + 3;
					else
						dayGiftCode += 3;
					Game.getInstance().setStatus(dayGiftCode);
					dialog.setMessage(getMsg(dayGiftCode));
					dialog.show();
					break;
				case R.id.doubleGoBlack:
					// Without a network, nothing is recorded and the dialog stays open.
					if(!AppUtil.isHaveNetwork()) {
						AppUtil.runUiToast("请检查您的网络连接!");
						break;
					}
					AppUtil.setDataAsLong(Config.giftDay , System.currentTimeMillis());
					dismiss();
					addCount();
					if(dayGiftCode > 100 && dayGiftCode < 400)
						dayGiftCode = dayGiftCode + (dayGiftCode / 100) * 100 + 3;
					else
						dayGiftCode += 3;
					Game.getInstance().setStatus(dayGiftCode);
					dialog.setMessage(getMsg(dayGiftCode));
					dialog.show();
					break;
				default:
					break;
				}
				Log.i(TAG, "The status is::" + dayGiftCode);
			}
		};
		
		final View root = findViewById(R.id.day_gift);
		final View giftBg = root.findViewById(R.id.gift_bg);
		View go = root.findViewById(R.id.go);
		View doubleGo = root.findViewById(R.id.doubleGo);
		View doubleGoBlack = root.findViewById(R.id.doubleGoBlack);
		// Both double-claim buttons are hidden here, which leaves go as the visible claim button.
		doubleGo.setVisibility(View.GONE);
		doubleGoBlack.setVisibility(View.GONE);

		// 利用view绘制完成后的回调去进行元素的适配
		root.post(new Runnable() {
			@Override
			public void run() {
				int left = root.findViewById(R.id.gift_bg).getLeft();
				int top = root.findViewById(R.id.gift_bg).getTop();
				int height = root.findViewById(R.id.gift_bg).getHeight();
				int width = root.findViewById(R.id.gift_bg).getWidth();
				
				RelativeLayout.LayoutParams goSite = 
						(RelativeLayout.LayoutParams) root.findViewById(R.id.go).getLayoutParams();
				// Positions are relative to gift_bg. For a background at left 100 and top 50, 600
				// wide and 400 high, go gets top margin 50 + 180 = 230 and left margin 100 + 120 =
				// 220. The double buttons share that top margin at 35% of the width.
				int topMargin = (int) (top + height * 0.45);
				int leftMargin = (int) (left + width * 0.2);
				goSite.topMargin = topMargin;
				goSite.leftMargin = leftMargin;
				root.findViewById(R.id.go).setLayoutParams(goSite);
				
				RelativeLayout.LayoutParams doubleGoSite = 
						(RelativeLayout.LayoutParams) root.findViewById(R.id.doubleGo).getLayoutParams();
				leftMargin = (int) (left + width * 0.35);
				doubleGoSite.topMargin = topMargin;
				doubleGoSite.leftMargin = leftMargin;
				root.findViewById(R.id.doubleGo).setLayoutParams(doubleGoSite);
				
				//双倍领取(黑国)
				RelativeLayout.LayoutParams doubleGoBlackSite = 
						(RelativeLayout.LayoutParams) root.findViewById(R.id.doubleGoBlack).getLayoutParams();
				leftMargin = (int) (left + width * 0.35);
				doubleGoBlackSite.topMargin = topMargin;
				doubleGoBlackSite.leftMargin = leftMargin;
				root.findViewById(R.id.doubleGoBlack).setLayoutParams(doubleGoBlackSite);
			}
		});
		
		// gift_bg shares the listener but falls to the default branch, so tapping it only logs the
		// code.
		giftBg.setOnClickListener(listen);
		go.setOnClickListener(listen);
		doubleGo.setOnClickListener(listen);
		doubleGoBlack.setOnClickListener(listen);
	}
	
	/**
	 * Returns true on the first run, when no claim time is stored, or when today's date is later
	 * than the stored claim date. A clock set back before the last claim gives false. Each true
	 * result also stores a fresh code.
	 */
	public boolean isShouldShowGift(){
		boolean showFlag = false;
		long giftDay = AppUtil.getDataAsLong(Config.giftDay);
		long nowTime = System.currentTimeMillis();
		Log.i(TAG, "The giftDay is::" + giftDay);
		//出一个随机数,确定礼物        (礼物内容表第一列)
		Random rand = new Random();
		int giftCode = rand.nextInt(3) + 1;
		//判断是否应该弹出礼物
		if (giftDay == 0L) {// 第一次跑游戏
			setDayGiftCode(giftCode);		//设置礼物信息
			return true;
		} else if (nowTime > giftDay) {
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(nowTime);
			Calendar giftData = Calendar.getInstance();
			giftData.setTimeInMillis(giftDay);
			
			//比较今天的时间是不是大于记录的时间
			int tYear = today.get(Calendar.YEAR);
			int tMonth = today.get(Calendar.MONTH);
			int tDay = today.get(Calendar.DAY_OF_MONTH);
			int gYear = giftData.get(Calendar.YEAR);
			int gMonth = giftData.get(Calendar.MONTH);
			int gDay = giftData.get(Calendar.DAY_OF_MONTH);
			
			if (today.after(giftData)) {
				if (tYear != gYear || tMonth != gMonth || tDay != gDay) {
					// This is the number of claims made before today; counts of 3, 10, 20 and 30
					// add 100 to 400 to the code. Above 30 the stored count is reset, but this
					// call still switches on the old value, which matches no case.
					int days = AppUtil.getDataAsInt(Config.giftCount);		
					if(days > 30)										//当超过30天的时候,重置计数
						AppUtil.setDataAsInt(Config.giftCount, 0);
					switch (days) {
					case 3:
						giftCode += 100;
						break;
					case 10:
						giftCode += 200;
						break;
					case 20:
						giftCode += 300;
						break;
					case 30:
						giftCode += 400;
						break;
					default:
						break;
					}
					setDayGiftCode(giftCode);						//设置礼物信息
					showFlag = true;
				}
			}
		}
		return showFlag;
	}
	
	/**
	 * Runs on every successful claim, and this count drives the milestone bonuses in
	 * isShouldShowGift.
	 */
	private void addCount(){
		AppUtil.setDataAsInt(Config.giftCount, AppUtil.getDataAsInt(Config.giftCount) + 1);		//自增加
	}
	
	/**
	 * Digits outside the listed cases add nothing: 405 gives item 5 plus coin case 4, while 5
	 * gives item 5 with no coin part.
	 */
	private String getMsg(int giftCode){
		int gift = giftCode % 10;				//对10求余，余数就是礼物信息<第一列>
		int coins = giftCode / 100;				//对100除，商值就是金币信息<第二列>	
		String msg = "您领取了 ";
		switch (gift) {
		case 1:
			msg += "1个头盔";
			break;
		case 2:
			msg += "1个香蕉皮";
			break;
		case 3:
			msg += "1个棒球";
			break;
		case 4:
			msg += "2个头盔";
			break;
		case 5:
			msg += "2个香蕉皮";
			break;
		case 6:
			msg += "2个棒球";
			break;
		default:
			break;
		}
		switch (coins) {
		case 1:
			msg += "和1000金币";
			break;
		case 2:
			msg += "和2000金币";
			break;
		case 3:
			msg += "和3000金币";
			break;
		case 4:
			msg += "和4000金币";
			break;
		case 6:
			msg += "和6000金币";
			break;
		case 9:
			msg += "和史爷爷";
			break;
		default:
			break;
		}
		msg += "!";
		return msg;
	}
}
