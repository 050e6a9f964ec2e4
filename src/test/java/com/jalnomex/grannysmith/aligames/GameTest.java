/*
 * Drives the game's commands through Start.step under Robolectric and checks what they produce:
 * dialogs, toasts, logs, stored values and the status number that Game exposes. Each test starts
 * from a freshly launched Main with status 0, so a later -999 or item code comes from the step
 * under test. Some tests set the status back to 0 just before a step, because a -999 left by the
 * previous step would otherwise pass the check.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import cn.gundam.sdk.shell.even.Subscribe;
import com.mellevex.east2westsdk.Wrapper;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's commands and the dialogs, through InitIap, Main and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * One day in milliseconds, 86,400,000; subtracting it from now makes the stored gift day
	 * yesterday.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Main main;

	@Before
	public void launch() throws Exception {
		main = Start.launch();
		Game.getInstance().setStatus(0);
	}

	/**
	 * True if any log under the tag contains the text, not only if it equals it.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/**
	 * Throws ClassCastException if the latest dialog is of another type.
	 */
	private static AlertDialog alert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchStartsMainWithUcSdkGiftAndWrapper() {
		assertEquals(main, Main.activity);
		assertTrue(logged("TESTUC", "初始化成功"));
		// The game's exchange listener must be the callback that Wrapper holds, so exchange
		// results reach Config.exchangeListen.
		assertEquals(Config.exchangeListen, Wrapper.getInstance().GetCallback());
		assertTrue(Wrapper.getInstance().getProduct() != null);
	}

	@Test
	public void deviceInfoAndStatusHandshake() throws Exception {
		assertEquals(Build.VERSION.RELEASE, Start.step("getosname"));
		assertEquals(Build.MODEL, Start.step("getmodelname"));
		Game.getInstance().setStatus(2000);
		assertEquals("2000", Start.step("storeGetStatus"));
		Start.step("reStatus");
		assertEquals("0", Start.step("storeGetStatus"));
	}

	@Test
	public void noCoinsAlert() throws Exception {
		Start.step("noCoins");
		assertEquals("金币不足", shadowOf(alert()).getTitle());
		assertEquals("快去商店购买金币吧", shadowOf(alert()).getMessage());
		assertEquals("确定", alert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void coinShopPaysEachPackAndBackgroundCloses() throws Exception {
		String[][] packs = {{"buy1", "Coins2000", "2000金币 2.00"}, {"buy2", "Coins8000", "8000金币 6.00"},
				{"buy3", "Coins50000", "50000金币 20.00"}};
		for (String[] pack : packs) {
			Start.step("showBuyCoinsDialog");
			BuyCoinsDialog shop = (BuyCoinsDialog) ShadowDialog.getLatestDialog();
			for (int id : new int[] {R.id.ad_bg, R.id.buy_show_ad, R.id.buy_show_ad_black, R.id.buy_show_ad_wait}) {
				assertEquals(View.GONE, shop.findViewById(id).getVisibility());
			}
			Game.getInstance().setStatus(0);
			Start.step("tap " + pack[0]);
			assertFalse(shop.isShowing());
			assertEquals(pack[1], Config.payLoadingName);
			assertTrue(logged("TESTUC", pack[2]));
			// In this environment every pack ends in a failed payment: the toast reports it and
			// the status becomes -999.
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			assertEquals(-999, Game.getInstance().getStatus());
		}
		Start.step("showBuyCoinsDialog");
		Game.getInstance().setStatus(0);
		Start.step("tap no_ad_bg");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(-999, Game.getInstance().getStatus());
	}

	@Test
	public void paidUnlocksAskUcSdkWithNameAndPrice() throws Exception {
		String[][] unlocks = {{"unlockAll", "unlockAll", "解锁全部关卡 6.00"}, {"buyRoles scruffy", "scruffy", "解锁笨笨狗 2.00"},
				{"buyRoles stanley", "stanley", "解锁史爷爷 4.00"}, {"buyRoles ouie", "ouie", "解锁救火员欧易 6.00"}};
		for (String[] unlock : unlocks) {
			Start.step(unlock[0]);
			assertEquals(unlock[1], Config.payLoadingName);
			assertTrue(unlock[2], logged("TESTUC", unlock[2]));
		}
	}

	@Test
	public void paySuccessSetsStatusFromPayLoadingName() throws Exception {
		Method onPaySucc = null;
		// Finds the receiver method whose @Subscribe event is 7. If several match, the last one
		// wins; if none does, onPaySucc stays null and setAccessible throws.
		for (Method m : Main.eventReceiver.getClass().getDeclaredMethods()) {
			Subscribe s = m.getAnnotation(Subscribe.class);
			if (s != null && s.event() == 7) {
				onPaySucc = m;
			}
		}
		onPaySucc.setAccessible(true);
		String[] names = {"unlockAll", "Coins2000", "Coins8000", "Coins50000", "scruffy", "stanley", "ouie"};
		// Parallel to names: unlockAll maps to 601, each coin pack to its coin count, and the
		// three roles to 701, 702 and 703.
		int[] codes = {601, 2000, 8000, 50000, 701, 702, 703};
		for (int i = 0; i < names.length; i++) {
			Config.payLoadingName = names[i];
			Bundle data = new Bundle();
			onPaySucc.invoke(Main.eventReceiver, data);
			assertEquals(codes[i], Game.getInstance().getStatus());
			assertEquals("00", data.getString("result"));
			// After each success the pending name is reset to "ERROR" and the Bundle gets result
			// "00".
			assertEquals("ERROR", Config.payLoadingName);
		}
	}

	@Test
	public void dayGiftFirstRunThenSameDayFlushes() throws Exception {
		long before = System.currentTimeMillis();
		Start.step("day_gift");
		assertTrue(ShadowDialog.getLatestDialog() instanceof Gift);
		Start.step("tap go");
		int code = Game.getInstance().getStatus();
		// The daily item is random: code 1, 2 or 3 picks 头盔, 香蕉皮 or 棒球, so code 2 must show "您领取了
		// 1个香蕉皮!".
		assertTrue(code >= 1 && code <= 3);
		assertEquals("每日礼包", shadowOf(alert()).getTitle());
		assertEquals("您领取了 1个" + new String[] {"头盔", "香蕉皮", "棒球"}[code - 1] + "!", shadowOf(alert()).getMessage());
		assertTrue(AppUtil.getDataAsLong("giftDay") >= before);
		// giftCount reads as 1 when never stored (see storedDefaults), so the first claim stores
		// 2.
		assertEquals(2, AppUtil.getDataAsInt("giftCount"));

		Start.step("day_gift");
		assertFalse(ShadowDialog.getLatestDialog() instanceof Gift);
		assertEquals(-999, Game.getInstance().getStatus());
	}

	@Test
	public void dayGiftNextDayAddsCoinsAtMilestones() throws Exception {
		int[] counts = {3, 10, 20, 30, 5};
		String[] coins = {"和1000金币", "和2000金币", "和3000金币", "和4000金币", ""};
		for (int i = 0; i < counts.length; i++) {
			// Yesterday's date makes the gift claimable again, while giftCount is forced to the
			// value under test.
			AppUtil.setDataAsLong("giftDay", System.currentTimeMillis() - DAY);
			AppUtil.setDataAsInt("giftCount", counts[i]);
			Start.step("day_gift");
			Start.step("tap go");
			// The hundreds digit of the status names the coin bonus. Count 10 expects status/100 =
			// 2, a message ending "和2000金币!" and a stored count of 11; count 5 gets no bonus and
			// status/100 = 0.
			assertEquals(i < 4 ? i + 1 : 0, Game.getInstance().getStatus() / 100);
			assertTrue(shadowOf(alert()).getMessage().toString().endsWith(coins[i] + "!"));
			assertEquals(counts[i] + 1, AppUtil.getDataAsInt("giftCount"));
		}
		AppUtil.setDataAsLong("giftDay", System.currentTimeMillis() - DAY);
		AppUtil.setDataAsInt("giftCount", 31);
		Start.step("day_gift");
		// A count of 31 resets the stored count to 0 as soon as the gift opens, before any tap.
		assertEquals(0, AppUtil.getDataAsInt("giftCount"));
	}

	@Test
	public void storedDefaults() {
		assertEquals(1, AppUtil.getDataAsInt("never"));
		assertEquals(0L, AppUtil.getDataAsLong("never"));
	}

	@Test
	public void redeemThroughExchangeDialog() throws Exception {
		Start.step("redeem");
		assertEquals("请输入兑换码:", shadowOf(alert()).getTitle());
		Start.step("type GS2000");
		Start.step("tap 确定");
		// A valid code adds its 2000 coins to the status and toasts the grant.
		assertEquals(2000, Game.getInstance().getStatus());
		assertEquals("兑换成功:2000金币", ShadowToast.getTextOfLatestToast());

		// The same code is refused the second time, giving status -999 and the error toast.
		Start.step("redeem");
		Start.step("type GS2000");
		Start.step("tap 确定");
		assertEquals(-999, Game.getInstance().getStatus());
		assertEquals("兑换码错误!", ShadowToast.getTextOfLatestToast());

		Game.getInstance().setStatus(0);
		Start.step("redeem");
		Start.step("tap 取消");
		assertFalse(alert().isShowing());
		assertEquals(-999, Game.getInstance().getStatus());
	}

	@Test
	public void redeemWithoutNetworkFlushesAndToasts() throws Exception {
		// Clearing the active network makes the game skip the code dialog and only show a toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Start.step("redeem");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(-999, Game.getInstance().getStatus());
		assertEquals("这是一个兑换码系统,但您似乎没有网络连接!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangeResultsMapToStatus() {
		// An item key the game does not know leaves the status at 0; the second argument is the
		// count text "1".
		Config.exchangeListen.onExchangeSuccessCallBack("com.jalnomex.grannysmith.unknown", "1");
		assertEquals(0, Game.getInstance().getStatus());
		Config.exchangeListen.onExchangeSuccessCallBack("com.jalnomex.grannysmith.unlock.stanley", "1");
		assertEquals(702, Game.getInstance().getStatus());
	}

	@Test
	public void quitEndsTheProcessThroughUcSdk() throws Exception {
		Start.step("quit");
		assertTrue(main.isFinishing());
		assertEquals(Integer.valueOf(0), Start.exitStatus);
	}

	@Test
	public void showAdOnlyLogs() throws Exception {
		Start.step("showAD doubleGet");
		// No ad is shown here: the command only logs its placement name and leaves the status at
		// 0.
		assertTrue(logged("ADUtil", "showAD::doubleGet"));
		assertEquals(0, Game.getInstance().getStatus());
	}
}
