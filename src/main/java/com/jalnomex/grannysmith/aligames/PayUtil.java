/*
 * Wraps the UC game SDK: initPay initialises it with the game parameters, and goPay starts a
 * purchase for a product name. goPay records the name in Config.payLoadingName, which Main's
 * payment-success handler reads. It then sends the parameters built by createParams on the UI
 * thread. getPayName and getMoney map a product name to its display name and its price.
 */
package com.jalnomex.grannysmith.aligames;

import android.util.Log;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

public abstract class PayUtil {

  private static final String TAG = "PayUtil";
  
  public static void initPay(){
	  // 创建游戏参数对象
	  ParamInfo gpi=new ParamInfo();
	  // 设置游戏ID
	  gpi.setGameId(724679);
	  // 设置游戏横竖屏，LANDSCAPE为横屏，PORTRAIT为竖屏
	  gpi.setOrientation(UCOrientation.LANDSCAPE);
	  SDKParams sdkParams = new SDKParams();
	  sdkParams.put("gameParams", gpi);
	  try {
		  // Any exception here is only printed, and the game carries on.
		  UCGameSdk.defaultSdk().initSdk(Main.activity, sdkParams);
	  } catch (Exception e) { 
		  e.printStackTrace(); 
	  }
  }
  
  /**
   * 前往支付
   */
  public static void goPay(final String payName){
	Log.i(TAG, "goPay::"+ payName);
	// The name is stored before the UI-thread post, so it is already set when the SDK reports the
	// result to Main's receiver.
	Config.payLoadingName = payName;
	Main.activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		      try {
		          SDKParams sdkParams = new SDKParams();
		         // 设置商品名称
		          sdkParams.put("app_name", "跑酷老奶奶");
		         // 设置游戏内的商品名称
		          sdkParams.put("product_name", getPayName(payName));
		         // 设置订单金额，单位：元
		          sdkParams.put("order_amount", getMoney(payName));
		          sdkParams.put("cp_order_id", sdkParams);
		         // 发起充值流程
		          UCGameSdk.defaultSdk().pay(Main.activity,createParams(payName));
		          } catch (IllegalArgumentException e) {
		        	  Log.i("TESTUC", "传入参数异常");
		          } catch (AliNotInitException e) {
		      //未初始化或正在初始化
		        	  Log.i("TESTUC", "未初始化或正在初始化");
		          } catch (AliLackActivityException e) {
		    	  Log.i("TESTUC", "activity为空");
		      //activity为空
		          }
		}
	});
  }
  
  /**
   * Builds fresh parameters on each call; the order id is the current time in milliseconds.
   */
  private static SDKParams createParams(String payName) { 
	  SDKParams sdkParams = new SDKParams();
	  // 设置商品名称
      sdkParams.put("app_name", "跑酷老奶奶");
      // 设置游戏内的商品名称
      sdkParams.put("product_name", getPayName(payName));
      // 设置订单金额，单位：元
      sdkParams.put("order_amount", getMoney(payName));
      // 设置UC后台的API KEY
      sdkParams.put("app_key", "APP_KEY_PLACEHOLDER");
      // 设置您内部的订单号，可不填
      sdkParams.put("cp_order_id", String.valueOf(System.currentTimeMillis()));
      return sdkParams;
  }
  
  /**
   * Unknown names fall through to ERROR, which is the same value Main stores after a payment
   * succeeds.
   */
  private static String getPayName(String name){
	  switch (name) {
	case "unlockAll":
		return "解锁全部关卡";
	case "Coins2000":
		return "2000金币";
	case "Coins8000":
		return "8000金币";
	case "Coins50000":
		return "50000金币";
	case "scruffy":
		return "解锁笨笨狗";
	case "stanley":
		return "解锁史爷爷";
	case "ouie":
		return "解锁救火员欧易";
	default:
		break;
	}
	  return "ERROR";
  }
  
  /**
   * Returns prices as two-decimal strings; an unknown name falls through to 0.01.
   */
  private static String getMoney(String payName){
	  switch (payName) {
	  case "unlockAll":
		  return "6.00";
	  case "Coins2000":
		  return "2.00";
	  case "Coins8000":
		  return "6.00";
	  case "Coins50000":
		  return "20.00";
	  case "scruffy":
		  return "2.00";
	  case "stanley":
		  return "4.00";
	  case "ouie":
		  return "6.00";
	  default:
		  break;
	  }
	  return "0.01";
  }
}
