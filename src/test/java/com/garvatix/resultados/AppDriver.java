package com.garvatix.resultados;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garvatix.resultados.util.SettingsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drives the app under Robolectric as a user does: starts the launcher activity, follows every activity the app
 * starts, types into and clicks views by their id names, and waits for the app's background work.
 */
public class AppDriver {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private String lastToast;
	/** For each WebView, the last URL and the last data whose load was reported to its client. */
	private final Map<WebView, Object[]> reportedLoads = new WeakHashMap<>();

	/**
	 * Starts as a new process of the app does: Robolectric empties the preferences for each test, while
	 * SettingsUtils keeps copies of them in static fields, which here go back to their initial empty values.
	 */
	public AppDriver() {
		try {
			for (Field f : SettingsUtils.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? (Object) false : "");
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity through the package manager's launch intent. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent, 300);
	}

	/** Starts the launcher activity and waits out the splash. */
	public Activity launchPastSplash() {
		launch();
		return waitPastSplash();
	}

	/** Waits until the splash has handed on to the next screen. */
	public Activity waitPastSplash() {
		long end = System.currentTimeMillis() + 10000;
		while (current() instanceof SplashActivity && System.currentTimeMillis() < end) {
			settle(100);
		}
		settle(10000);
		return current();
	}

	/** From the launcher, signs the patient of that document number in and chooses the category at that position. */
	public Activity signInPatient(String dni, int category) {
		launchPastSplash();
		click("imgPacienteLogin");
		type("etDni", dni);
		type("etPassword", "Clave2024");
		click("btnEntrar");
		clickItem("griew_categorizacion", category);
		return current();
	}

	/** From the launcher, signs in the doctor of that internal user name. */
	public Activity signInDoctor(String user) {
		launchPastSplash();
		click("imgMedicoLogin");
		type("etDni", user);
		type("etPassword", "Clave2024");
		click("btnEntrar");
		return current();
	}

	/** Starts the activity of the intent, waits for its work and follows the activities it starts. */
	public Activity start(Intent intent, long waitMs) {
		push(intent);
		settle(waitMs);
		return current();
	}

	/** Starts the activity of the intent while the device has no network connection, as when it drops on the way
	 * there, and gives the connection back once the activity has opened. */
	public Activity startOffline(Intent intent) {
		ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo conexion = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);
		start(intent, 5000);
		shadowOf(red).setActiveNetworkInfo(conexion);
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/**
	 * Idles the main looper, so that background work and its results come in, and follows the activities started,
	 * until the looper and the AsyncTask pool have been idle for a moment, or at most the given time.
	 */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			reportPageLoads();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
		reportPageLoads();
	}

	/**
	 * Does what a device's WebView does when a page has loaded, which Robolectric's does not: for each WebView of the
	 * current screen or its dialog with a URL or data loaded and not reported yet, calls its client's onPageStarted
	 * and then onPageFinished once, with that URL (null for data).
	 */
	private void reportPageLoads() {
		if (current() == null) {
			return;
		}
		List<WebView> webViews = new ArrayList<>();
		webViewsIn(current().getWindow().getDecorView(), webViews);
		Dialog dialog = dialog();
		if (dialog != null) {
			webViewsIn(dialog.getWindow().getDecorView(), webViews);
		}
		for (WebView web : webViews) {
			ShadowWebView shadow = shadowOf(web);
			Object[] load = {shadow.getLastLoadedUrl(), shadow.getLastLoadData()};
			Object[] reported = reportedLoads.getOrDefault(web, new Object[2]);
			reportedLoads.put(web, load);
			for (int i = 0; i < load.length; i++) {
				if (load[i] != null && load[i] != reported[i] && shadow.getWebViewClient() != null) {
					String url = i == 0 ? (String) load[i] : null;
					shadow.getWebViewClient().onPageStarted(web, url, null);
					shadow.getWebViewClient().onPageFinished(web, url);
				}
			}
		}
	}

	private static void webViewsIn(View v, List<WebView> found) {
		if (v instanceof WebView) {
			found.add((WebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				webViewsIn(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** Starts the app's activities that were asked for, and goes back when the current one finished. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				System.out.println("[launch] outside intent " + next);
				continue;
			}
			push(next);
		}
		if (stack.size() > 1 && current().isFinishing()) {
			while (stack.size() > 1 && current().isFinishing()) {
				stack.pop().pause().stop().destroy();
			}
			System.out.println("[launch] back to " + current().getClass().getName());
			stack.peek().restart().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
			for (ActivityController<? extends Activity> c : stack) {
				if (c.get().getClass() == type && !c.get().isFinishing()) {
					while (stack.peek() != c) {
						stack.pop().pause().stop().destroy();
					}
					System.out.println("[launch] brought to front " + type.getName());
					c.newIntent(intent).restart().resume();
					return;
				}
			}
		}
		while (!stack.isEmpty() && current().isFinishing()) {
			stack.pop().pause().stop().destroy();
		}
		if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		System.out.println("[launch] started " + type.getName());
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * The view of that id name that shows on screen, the first in screen order, as a user sees it: in the dialog
	 * showing over the current activity, else in the activity. Where none of that id shows, the first one there is.
	 */
	public View find(String idName) {
		List<View> shown = shown(idName);
		if (!shown.isEmpty()) {
			return shown.get(0);
		}
		int id = id(idName);
		Dialog dialog = dialog();
		View view = dialog == null ? null : dialog.findViewById(id);
		return view != null ? view : current().findViewById(id);
	}

	/** The views of that id name that show on screen, in screen order: in the dialog showing, then in the activity. */
	public List<View> shown(String idName) {
		int id = id(idName);
		Dialog dialog = dialog();
		List<View> views = dialog == null ? new ArrayList<View>() : shownIn(dialog.getWindow().getDecorView(), id);
		views.addAll(shownIn(current().getWindow().getDecorView(), id));
		return views;
	}

	private static int id(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
		return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
	}

	/** The views of that id (0: any) under v that show on screen, in screen order. */
	static List<View> shownIn(View v, int id) {
		List<View> views = new ArrayList<View>();
		if (!v.isShown()) {
			return views;
		}
		if (id == 0 || v.getId() == id) {
			views.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views.addAll(shownIn(((ViewGroup) v).getChildAt(i), id));
		}
		return views;
	}

	/** The dialog showing over the current activity, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && activityOf(d) == current()) {
				return d;
			}
		}
		return null;
	}

	private static Activity activityOf(Dialog d) {
		android.content.Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The text of the view of that id name. */
	public String text(String idName) {
		return ((TextView) find(idName)).getText().toString();
	}

	/** The drawable resource the background of the view of that id name was made from. */
	public int background(String idName) {
		return shadowOf(find(idName).getBackground()).getCreatedFromResId();
	}

	/** The message of the showing alert dialog. */
	public String dialogMessage() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	public void type(String idName, String text) {
		((TextView) find(idName)).setText(text);
	}

	public boolean click(String idName) {
		boolean handled = find(idName).performClick();
		settle(10000);
		return handled;
	}

	/** Taps the row at that position of a list or grid: the row's own click listener if it has one, else the list's. */
	public void clickItem(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) find(idName);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row != null && row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position,
					list.getItemIdAtPosition(position));
		}
		settle(10000);
	}

	public void back() {
		current().onBackPressed();
		settle(10000);
	}

	/** The text of the latest toast, or null. */
	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen as text: the activity, its visible views with their texts, the showing dialog and a new toast. */
	public String dump() {
		StringBuilder sb = new StringBuilder(current().getClass().getName()).append('\n');
		dump(current().getWindow().getDecorView(), "  ", sb);
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("dialog ").append(dialog.getClass().getSimpleName()).append('\n');
			dump(dialog.getWindow().getDecorView(), "  ", sb);
		}
		String toast = toast();
		if (toast != null && !toast.equals(lastToast)) {
			sb.append("toast \"").append(toast).append("\"\n");
		}
		lastToast = toast;
		return sb.toString();
	}

	private void dump(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		sb.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof CompoundButton) {
			sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
		}
		if (v instanceof WebView) {
			sb.append(" url=").append(((WebView) v).getUrl());
			String page = page((WebView) v);
			if (page != null) {
				page = page.replaceAll("(?is)<(script|style)\\b.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
				sb.append(" text=\"").append(page.length() > 300 ? page.substring(0, 300) + "…" : page).append('"');
			}
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			sb.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
		}
		sb.append('\n');
		if (v instanceof ViewGroup && !(v instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
			}
		}
	}

	/** The page last loaded as data into that WebView as a device reads it (base64 decoded, else a URL's text up to a
	 * '#', percent-decoded), or null. */
	public static String page(WebView web) {
		ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
		if (data == null) {
			return null;
		}
		return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
				: Uri.decode(data.data.split("#", -1)[0]);
	}

	/** Saves a PNG of the showing dialog, or of the current activity, under target/screenshots. */
	public File screenshot(String name) throws Exception {
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
