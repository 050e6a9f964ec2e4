/*
 * Calls BaseWrapper's public methods through the Wrapper singleton after Start.launch and checks
 * the results through a recording listener, Robolectric's log, dialog and toast shadows, shared
 * preferences, and the local HTTP server in host.E2WServer. The recorder turns each listener call
 * into a string such as "onExchangeFailedCallBack[1003, invalid or used code]", so tests can
 * compare whole call sequences. The swapped signing key and the login state are put back at the
 * end of their tests.
 */
package com.mellevex.east2westsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnomex.grannysmith.aligames.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.E2WServer;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public calls of BaseWrapper through Wrapper.getInstance(), in the game that Initialises it. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private Activity activity;
	private Wrapper wrapper;
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Records each call as its method name plus its arguments in list form, with a GameItem shown
	 * as index/cpOrderID. A no-argument call such as onLicenseSuccess is recorded as the bare
	 * name. Returning null works because every listener method is void.
	 */
	private final Callback.CallbackListener recorder = (Callback.CallbackListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {Callback.CallbackListener.class}, (proxy, m, args) -> {
				List<Object> shown = new ArrayList<Object>(args == null ? Arrays.asList() : Arrays.asList(args));
				shown.replaceAll(a -> a instanceof Const.GameItem ? ((Const.GameItem) a).index + "/" + ((Const.GameItem) a).cpOrderID : a);
				calls.add(m.getName() + (args == null ? "" : shown.toString()));
				return null;
			});

	@Before
	public void launch() throws Exception {
		activity = Start.launch();
		wrapper = Wrapper.getInstance();
		// Turns on one-argument logging so that messages such as "Wrapper[InitSDK]" reach
		// ShadowLog.
		Logger.isDebug = true;
	}

	private static boolean initSdkLogged() {
		return ShadowLog.getLogsForTag("E2WSDK").stream().anyMatch(l -> l.msg.equals("Wrapper[InitSDK]"));
	}

	private int images() {
		// Counts the direct ImageView children of the content view; the initialise test reads 1
		// while the splash shows and 0 afterwards.
		ViewGroup content = activity.findViewById(android.R.id.content);
		int n = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			n += content.getChildAt(i) instanceof ImageView ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initialiseShowsSplashFetchesParametersAndInitsSdk() throws Exception {
		wrapper.Initialise(activity, recorder);
		// Idling the main looper once runs the posted UI work and leaves the splash up.
		// Start.settle then lets the rest finish, after which the splash is gone and the parameter
		// reply has arrived.
		ShadowLooper.idleMainLooper();
		assertEquals(1, images());
		Start.settle();
		assertEquals(0, images());
		assertTrue(wrapper.mIsSplash);
		assertTrue(calls.contains("onIsShowAds[false]"));
		assertTrue(initSdkLogged());
		assertEquals("HORIZONTA", ConfigParam.getInstance(activity).ScreenOrient);
		assertEquals(ConfigParam.getInstance(activity).E2WSupplementUrl, wrapper.mE2WSupplementUrl);
	}

	@Test
	public void permissionStates() throws Exception {
		// Denying INTERNET makes Initialise ask the system for exactly that permission instead of
		// starting the SDK.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		wrapper.Initialise(activity, recorder);
		assertEquals(Arrays.asList(Manifest.permission.INTERNET),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		ShadowLog.clear();

		// A denied result leads to the settings dialog. Its 去设置 button sets IsSettingPermission
		// and opens this app's details page, "package:" plus the package name.
		wrapper.onRequestPermissionsResult(Utils.PERMISSION_REQUEST_CODE, new String[] {Manifest.permission.INTERNET},
				new int[] {PackageManager.PERMISSION_DENIED});
		Start.step("tap 去设置");
		assertTrue(wrapper.IsSettingPermission);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Granting in settings alone does not start the SDK; onResume must run, clear the flag and
		// then call InitSDK.
		assertFalse(initSdkLogged());
		wrapper.onResume();
		assertFalse(wrapper.IsSettingPermission);
		assertTrue(initSdkLogged());

		ShadowLog.clear();
		wrapper.onRequestPermissionsResult(Utils.PERMISSION_REQUEST_CODE, new String[] {Manifest.permission.INTERNET},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(initSdkLogged());
	}

	@Test
	public void redeemCodeGrantsEachItemOrFails() throws Exception {
		String[] codes = {"SCRUFFY", "OUIE", "GSPACK"};
		int[] status = {701, 703, 703};
		for (int i = 0; i < codes.length; i++) {
			Game.getInstance().setStatus(0);
			final String code = codes[i];
			// Each code is redeemed on a separate thread and joined, so the status check sees the
			// finished call; GSPACK ends at 703, like OUIE.
			Thread t = new Thread(() -> wrapper.RedeemCode(code));
			t.start();
			t.join();
			assertEquals(status[i], Game.getInstance().getStatus());
		}
		calls.clear();
		// GS4000's reply lists coins.2000 with count 2, and the wrapper reports it as two calls,
		// each with count "1".
		wrapper.mCallback = recorder;
		wrapper.RedeemCode("GS4000");
		assertEquals(Arrays.asList("onExchangeSuccessCallBack[com.jalnomex.grannysmith.coins.2000, 1]",
				"onExchangeSuccessCallBack[com.jalnomex.grannysmith.coins.2000, 1]"), calls);
		calls.clear();
		wrapper.RedeemCode("NOPE");
		// Exactly one failure call, carrying the server's code and message: 1003 and "invalid or
		// used code".
		assertEquals(Arrays.asList("onExchangeFailedCallBack[1003, invalid or used code]"), calls);
	}

	@Test
	public void productsFromAssetSkipHeaderAndShortRows() throws Exception {
		ConfigProducts products = new ConfigProducts(activity);
		// Seven products are read. The asset's header row is not an item, so looking up its index
		// 索引 gives null.
		assertEquals(7, products.listItem.size());
		ConfigProducts.Item coins = products.getItem("Coins8000");
		assertEquals("com.jalnomex.grannysmith.coins.8000", coins.sProductId);
		assertEquals("6.00", coins.sProductPrice);
		assertEquals("8000金币", coins.sProductName);
		assertNull(products.getItem("索引"));

		wrapper.purchase("ouie");
		// The one-argument purchase takes price and name from the table, and the three-argument
		// one uses the values passed. An unknown index is only logged.
		wrapper.purchase("scruffy", "1.00", "笨笨狗");
		wrapper.purchase("nothing");
		List<String> logs = new ArrayList<String>();
		ShadowLog.getLogsForTag("E2WSDK").forEach(l -> logs.add(l.msg));
		assertTrue(logs.contains("Wrapper[purchase:ouie,6.00,解锁救火员欧易]"));
		assertTrue(logs.contains("Wrapper[purchase:scruffy,1.00,笨笨狗]"));
		assertTrue(logs.contains("item error[item is null]nothing"));

		File zip = File.createTempFile("product", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/product"));
			// The zip holds assets/product with four rows. The first is dropped as a header
			// although it has six fields, and "A,1,2,3,4" is dropped with only five. Both
			// remaining rows share index A, so getItem returns the earlier one, "first".
			out.write("A,h,h,h,h,header\nA,1,2,3,4\nA,p1,x,s,1.00,first\nA,p2,x,s,2.00,second\n".getBytes(StandardCharsets.UTF_8));
		}
		// A new AssetManager is pointed at the zip through addAssetPath, which is hidden from the
		// public API, hence the reflection.
		TableActivity.assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(TableActivity.assets, zip.getPath());
		products = new ConfigProducts(Robolectric.buildActivity(TableActivity.class).get());
		assertEquals(2, products.listItem.size());
		assertEquals("first", products.getItem("A").sProductName);
	}

	/** An activity whose assets hold another product table. */
	public static class TableActivity extends Activity {
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void requestIdsPersistAndSupplementAnswers() throws Exception {
		wrapper.mCallback = recorder;
		wrapper.addRequestId("paid-1", "Coins2000");
		wrapper.addRequestId("unpaid-1", "ouie");
		wrapper.addRequestId("gone-1", "scruffy");
		wrapper.removeRequestId("gone-1");
		// Pending request ids persist as JSON in the pay_request_ids preferences under
		// UNCHECKPAYREQUESTID, and a removed id is absent.
		String stored = activity.getSharedPreferences("pay_request_ids", 0).getString(BaseWrapper.UNCHECKPAYREQUESTID, "");
		assertTrue(stored.contains("paid-1") && stored.contains("unpaid-1") && !stored.contains("gone-1"));

		E2WServer.paidRequestIds.add("paid-1");
		// Calling twice in a row still yields only one success for paid-1.
		wrapper.supplementPurchase();
		wrapper.supplementPurchase();
		assertEquals("查询中，请稍候...", ShadowToast.getTextOfLatestToast());
		Start.settle();
		assertEquals(1, Collections.frequency(calls, "onSupplementPurchaseSuccessCallBack[Coins2000/paid-1]"));
		assertTrue(calls.contains("onSupplementPurchaseFailedCallBack[ouie/unpaid-1, 1, unpaid]"));
		// Once the answers arrive, both the paid and the unpaid ids are gone from the map, and the
		// stored JSON is "{}".
		assertTrue(BaseWrapper.CheckPayRequestIdmap.isEmpty());
		assertEquals("{}", activity.getSharedPreferences("pay_request_ids", 0).getString(BaseWrapper.UNCHECKPAYREQUESTID, ""));

		ConfigParam param = ConfigParam.getInstance(activity);
		String key = param.E2WSupplementPirvateKey;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// Signing with a freshly generated key that the server's public key does not match forces
		// a sign error (code 2), and the id then stays pending.
		param.E2WSupplementPirvateKey = Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
		try {
			calls.clear();
			wrapper.addRequestId("forged-1", "Coins2000");
			wrapper.supplementPurchase();
			Start.settle();
		} finally {
			// Restored in finally because ConfigParam is a process singleton; later tests would
			// otherwise sign with the wrong key.
			param.E2WSupplementPirvateKey = key;
		}
		assertEquals(Arrays.asList("onSupplementPurchaseFailedCallBack[Coins2000/forged-1, 2, sign error]"), calls);
		assertTrue(BaseWrapper.CheckPayRequestIdmap.containsKey("forged-1"));
	}

	@Test
	public void exitGameAsksThenEndsProcessOrStays() throws Exception {
		wrapper.exitGame();
		Start.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出吗?", shadowOf(dialog).getMessage());
		Start.step("tap 取消");
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		Activity other = Start.launch();
		ArrayList<Activity> list = new ArrayList<Activity>(Arrays.asList(activity, other));
		wrapper.exitGame(list);
		Start.settle();
		Start.step("tap 确认");
		assertTrue(activity.isFinishing() && other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void loginAndLicence() {
		wrapper.mCallback = recorder;
		wrapper.Login();
		wrapper.mLoginState = BaseWrapper.LoginState.eNotAccount;
		wrapper.Login();
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), wrapper.mUUid);
		wrapper.logout();
		wrapper.CheckLience();
		// Across both Login calls, logout and CheckLience, only two calls are recorded. The "[]"
		// is a single empty-string argument, meaning the userName overload was called with an
		// empty name.
		assertEquals(Arrays.asList("onLoginSuccessCallBack[]", "onLicenseSuccess"), calls);
		wrapper.mLoginState = BaseWrapper.LoginState.eNotLogin;
	}
}
