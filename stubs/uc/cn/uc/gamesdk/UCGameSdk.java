/* Stand-in for the UC game SDK (billing and sign-in), which no registry serves: only the members the game calls. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

/**
 * Events go to the receivers' @Subscribe(event = N) methods on the UI thread: 1 init succeeded,
 * 8 pay failed, 15 exit confirmed. Billing is not there, so every payment answers unpaid.
 */
public class UCGameSdk {
	private static final UCGameSdk sdk = new UCGameSdk();
	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
	private boolean inited;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * In this stub, initSdk ignores the activity and the params and cannot fail: it marks the SDK
	 * as initialised and queues event 1 straight away, whereas the real UC SDK reads the game
	 * settings from the params first.
	 */
	public void initSdk(Activity activity, SDKParams params) {
		inited = true;
		deliver(1, null);
	}

	public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		deliver(8, "支付服务不可用: " + params.get("product_name") + " " + params.get("order_amount") + "元未支付");
	}

	public void exit(Activity activity, Object listener) throws AliNotInitException, AliLackActivityException {
		check(activity);
		deliver(15, null);
	}

	private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
		if (!inited) {
			throw new AliNotInitException("not inited");
		}
		if (activity == null) {
			throw new AliLackActivityException("activity is null");
		}
	}

	private void deliver(final int event, final Object arg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers) {
					for (Method m : receiver.getClass().getDeclaredMethods()) {
						Subscribe s = m.getAnnotation(Subscribe.class);
						if (s == null || s.event() != event) {
							continue;
						}
						m.setAccessible(true);
						try {
							if (m.getParameterTypes().length == 0) {
								m.invoke(receiver);
							} else {
								m.invoke(receiver, arg);
							}
						} catch (ReflectiveOperationException e) {
							Log.e("UCGameSdk", "event " + event, e);
						}
					}
				}
			}
		});
	}
}
