/*
 * The start: Robolectric plays Android and this class plays the native game engine, which we do
 * not have. It starts the stand-in servers, launches the app's launcher as Android does, follows
 * its intent to Main and then sends each step to Main.command(String), as the engine's JNI call
 * does, except "tap <view id or button text>" and "type <text>", which a person does on the dialog
 * on top. Run: mvn -q test -Dtest=Start -Dsteps="getosname;noCoins;..."
 * The tests use its launch, step and settle too.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnomex.grannysmith.aligames.Game;
import com.jalnomex.grannysmith.aligames.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The status the game passed to System.exit, or null while it runs. */
	public static volatile Integer exitStatus;
	private static ActivityController<Main> running;

	@Test
	public void play() throws Exception {
		System.out.println("启动: " + launch().getClass().getName());
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			int toasts = ShadowToast.shownToastCount();
			String result = step(step.trim());
			StringBuilder out = new StringBuilder("> " + step.trim());
			if (result != null) {
				out.append("\n  返回: [").append(result).append(']');
			}
			out.append("\n  对话框: ").append(describe(ShadowDialog.getLatestDialog()));
			if (ShadowToast.shownToastCount() > toasts) {
				out.append("\n  Toast: ").append(ShadowToast.getTextOfLatestToast());
			}
			out.append("\n  状态: ").append(Game.getInstance().getStatus());
			System.out.println(out);
			if (exitStatus != null) {
				System.out.println("游戏结束了进程: System.exit(" + exitStatus + ")");
				break;
			}
		}
	}

	/** Starts the servers, installs the app's normal permissions, then InitIap and the Main it starts. */
	public static Main launch() throws Exception {
		E2WServer.start();
		trapExit();
		exitStatus = null;
		if (running != null) {
			running.pause().stop().destroy();
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity initIap = Robolectric.buildActivity(first, launcher).setup().get();
		running = Robolectric.buildActivity(Main.class, shadowOf(initIap).getNextStartedActivity()).setup();
		settle();
		return running.get();
	}

	/** One step: a tap, typing, or a command sent to Main.command; gives what the command returned. */
	public static String step(String step) throws Exception {
		String result = null;
		if (step.startsWith("tap ")) {
			tap(step.substring(4));
		} else if (step.startsWith("type ")) {
			EditText edit = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null);
			edit.setText(step.substring(5));
		} else {
			Method command = Main.class.getDeclaredMethod("command", String.class);
			command.setAccessible(true);
			result = (String) command.invoke(Main.activity, step);
		}
		settle();
		return result;
	}

	/** Taps the view of the dialog on top with that id name, or else the one showing that text. */
	public static void tap(String target) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
		View view = id != 0 ? root.findViewById(id) : find(root, TextView.class, target);
		if (view == null || !view.isShown()) {
			throw new IllegalStateException("nothing to tap: " + target);
		}
		view.performClick();
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the UI thread's tasks until the app's background threads have ended (15 s at most). */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		boolean busy = true;
		while (busy && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && t.getName().startsWith("Thread-");
			}
			Thread.sleep(busy ? 20 : 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String describe(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return "无";
		}
		if (dialog instanceof AlertDialog) {
			return shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage();
		}
		return dialog.getClass().getSimpleName();
	}

	/** The game ends its process with System.exit; the host records it instead of dying. */
	private static void trapExit() {
		if (System.getSecurityManager() != null) {
			return;
		}
		final Thread ui = Thread.currentThread();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == ui) {
					exitStatus = status;
					throw new SecurityException("System.exit(" + status + ")");
				}
			}
		});
	}
}
