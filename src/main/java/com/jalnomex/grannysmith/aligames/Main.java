/*
 * A native game activity that publishes itself in the static activity field, registers a UC SDK
 * event receiver, starts SDK initialisation on the UI thread and initialises Wrapper. command
 * dispatches space-separated requests to the gift dialog, payments, ads, dialogs and device
 * queries. Payments go through PayUtil.goPay, which records the product name that the
 * payment-success handler later maps to a Game status. The receiver is unregistered in onDestroy.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.NativeActivity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.uc.gamesdk.UCGameSdk;

import com.mellevex.east2westsdk.Wrapper;

public class Main extends NativeActivity {

	public static final String TAG = "Main";
	/**
	 * Set first in onCreate, because Gift, PayUtil and the receiver all reach the activity through
	 * this field.
	 */
	public static Main activity;
	private Gift gift;
	public static SDKEventReceiver eventReceiver;
	
	static {
		System.loadLibrary("grannysmith");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		// 接受初始化的消息
		eventReceiver = new SDKEventReceiver() {
			@Subscribe(event = 1)
			private void onInitSucc() {
				// 初始化成功干的事情
				Log.i("TESTUC", "初始化成功");
			}

			@Subscribe(event = 2)
			private void onInitFailed(String msg) {
				// 初始化失败干的事情
				Log.i("TESTUC", "初始化失败");
			}
			
			@Subscribe(event = 15)
			private void onExitSucc(){
				Log.i("TESTUC", "游戏结束");
				// 处理SDK退出成功后的游戏的逻辑，一般是退出activity
				activity.finish();
				// 退出整个游戏的进程
				System.exit(0);
			}
			
			@Subscribe(event = 16)
			private void onExitCanceled(){
				// 用户取消退出, 无需处理   
			}

			@Subscribe(event = 7)
			private void onPaySucc(Bundle data){
				Log.i("TESTUC", "支付成功");
				Game game = Game.getInstance();
				// Maps the product name stored by PayUtil.goPay to a Game status. The name is then
				// reset to ERROR, so a later success without a new goPay matches no case.
				switch (Config.payLoadingName) {
				  case "unlockAll":
				    game.setStatus(game.unlockAll);
				    break;
				  case "Coins2000":
				    game.setStatus(game.Coins2000);
				    break;
				  case "Coins8000":
				    game.setStatus(game.Coins8000);
				    break;
				  case "Coins50000":
				    game.setStatus(game.Coins50000);
				    break;
				  case "scruffy":
				    game.setStatus(game.buyScruffy);
				    break;
				  case "stanley":
				    game.setStatus(game.buyStanley);
				    break;
				  case "ouie":
				    game.setStatus(game.buyOuie);
				    break;
				  default:
					  data.putString("result", "01");
					  break;
				}
				data.putString("result", "00");
				Config.payLoadingName = "ERROR";
			}

			@Subscribe(event = 8)
			private void onPayFailed(String msg){
				Log.i("TESTUC", "支付失败::" + msg);
				// Clears the loading indicator so the game is not left waiting after a failed
				// payment.
				AppUtil.flushLoading();
				AppUtil.runUiToast("支付失败");
			}

		};
		//向SDK注册用户意事件。
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		gift = new Gift(activity);
		
		//初始化支付Util
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PayUtil.initPay();
			}
		});
		Wrapper.getInstance().Initialise(activity, Config.exchangeListen);
	}
	
	//处理游戏引擎传递过来的字符串,以空格分开，第一个单词为命令，后跟参数
	private String command(String cmd){
		//分割字符串成单个单词
		String []words = cmd.split(" ");
		// This is the reply for commands that produce no value; only getosname, getmodelname and
		// storeGetStatus return anything else.
		String result = " ";
		
		//获取第一个单词
		String com = words[0];
		switch (com) {
		case "getosname":
			result = Build.VERSION.RELEASE;
			break;
		case "getmodelname":
			result = Build.MODEL;
			break;
		case "reStatus":                   // 重置GS状态
			Game.getInstance().setStatus(0);
			break;
		case "noCoins":
			AppUtil.runUiDialog("金币不足", "快去商店购买金币吧");
			break;
		case "showBuyCoinsDialog":
			// Dialogs go through runOnUiThread so they open on the UI thread whichever thread
			// calls command.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showBuyCoinsDialog();
				}
			});
			break;
		case "unlockAll":
			PayUtil.goPay("unlockAll");
			break;
		case "day_gift":
			// The check runs on the calling thread and also picks the gift code; only show() is
			// posted to the UI thread.
			if(gift.isShouldShowGift()){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gift.show();
					}
				});
			} else {
				AppUtil.flushLoading();		//不该显示礼物的情况下,表示程序没问题,可以刷新掉Loading
			}
			break;
		case "redeem":
			if (AppUtil.isHaveNetwork())
				Wrapper.getInstance().redeem();
			else {
				AppUtil.flushLoading();
				AppUtil.runUiToast("这是一个兑换码系统,但您似乎没有网络连接!");
			}
			break;
		case "quit":
			AppUtil.exitGame();
			break;
		case "storeGetStatus":
			// Returns the status directly as a decimal string, skipping the shared result.
			return Game.getInstance().getStatus() + "";
		case "buyRoles":{
			// Needs a second word naming the role. Names other than the three listed leave i at
			// -1, so no payment starts.
			String str = words[1];
			String roleName = null;
			int i = -1;
			switch (str) {
			case "scruffy":
				i = 0;
				roleName = "scruffy";
				break;
			case "stanley":
				i = 1;
				roleName = "stanley";
				break;
			case "ouie":
				i = 2;
				roleName = "ouie";
				break;
			}
			switch (i) {
			case 0:
				PayUtil.goPay(roleName);
				break;
			case 1:
				PayUtil.goPay(roleName);
				break;
			case 2:
				PayUtil.goPay(roleName);
				break;
			}
		}
			break;
		case "showAD":
			// Follows the same pattern: the second word picks one of five ad names, and any other
			// word shows no ad.
			String str = words[1];
			String name = null;
			int i = -1;
			switch (str) {
			case "scruffy":
				i = 0;
				name = "scruffy";
				break;
			case "stanley":
				i = 1;
				name = "stanley";
				break;
			case "ouie":
				i = 2;
				name = "ouie";
				break;
			case "skip":
				i = 3;
				name = "skip";
				break;
			case "doubleGet":
				i = 4;
				name = "doubleGet";
				break;
			}
			
			switch (i) {
			case 0:
				ADUtil.showAD(name);
				break;
			case 1:
				ADUtil.showAD(name);
				break;
			case 2:
				ADUtil.showAD(name);
				break;
			case 3:
				ADUtil.showAD(name);
				break;
			case 4:
				ADUtil.showAD(name);
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	private void showBuyCoinsDialog(){
		BuyCoinsDialog dialog = new BuyCoinsDialog(activity);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	private void showDayGiftDialog(){
		// Builds its own Gift instance, separate from the gift field used by the day_gift command.
		Gift dialog = new Gift(activity);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//删除消息接受器
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}
}
