// Stand-in for the device and the native game around the Java side: inside a Robolectric sandbox it starts
// the stand-in servers and the main activity, takes one console line at a time (a native call or a device
// action, ../shared/DESIGN.md §5), lets the main looper and background work settle, runs the activities and
// services the app started, and reports what came back. Used by the console and by tests.
package com.midasgame.spectre.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.midasgame.spectre.AppActivity;
import com.tellalin.cocos2dx.TellalinNativeExtension;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Host {
	/** The classes whose static entry points the native game calls (`Class.method args` lines). */
	private static final String[] CLASSES = {
		"com.tellalin.cocos2dx.TellalinNativeExtension", "com.tellalin.cocos2dx.TellalinManagerHandler",
		"com.tellalin.cocos2dx.TellalinState", "vn.briteto.cocos2d.libs.Payment", "vn.briteto.cocos2d.libs.ShowDialog",
		"vn.obdenor.cocos2dx.libs.Cocos2dxAdmob", "vn.obdenor.cocos2dx.libs.Cocos2dxButton",
		"vn.obdenor.cocos2dx.libs.Cocos2dxUIMessage", "vn.obdenor.cocos2dx.libs.Cocos2dxVibrator",
		"vn.obdenor.cocos2dx.libs.PromotionSystem", "vn.obdenor.cocos2dx.libs.Storage",
		"vn.obdenor.libs.facebook.FacebookManager", "vn.obdenor.libs.googleplayservice.GooglePlayManager",
		"vn.obdenor.libs.startapp.MyAdsManager", "vn.obdenor.libs.startapp.StartAppManager",
		"com.payment.util.IabResult", "com.payment.util.IabHelper" };
	/** The placeholder video cannot be played: the player takes it as this long unless `video prepared <seconds>` says. */
	private static final int VIDEO_SECONDS = 15;
	/** Threads the app's code starts: new Thread(), Executors, AsyncTask's pool. */
	private static final Pattern WORKER = Pattern.compile("Thread-\\d+|pool-\\d+-thread-\\d+|AsyncTask #\\d+");

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private final Deque<ActivityController<?>> screens = new ArrayDeque<>();
	private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Thread> oldThreads;
	private boolean away;
	private WebView pageView;
	private String pageUrl;
	private int natives, toasts;
	private List<String> out = new ArrayList<>();

	/** Starts the stand-in servers and the main activity (as a new run of the app) and settles. */
	public static Host start() {
		return new Host();
	}

	private Host() {
		StandInServers.start();
		NativeSide.calls.clear();
		// a device has an Android id; Robolectric's settings start without one
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a9e0b7d2468");
		oldThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		launch();
	}

	/** A new run of the app: its statics as a new process has them, the main activity started; prints what it initialised. */
	private void launch() {
		restartProcess();
		open(AppActivity.class, new Intent(app, AppActivity.class));
		settle();
		say("activity started: " + (top() == null ? "none" : top().getClass().getName()));
		List<String> helpers = new ArrayList<>();
		for (String name : CLASSES)
			if (initialised(name)) helpers.add(name.substring(name.lastIndexOf('.') + 1));
		say("helpers initialised: " + String.join(", ", helpers));
	}

	/** Robolectric keeps one sandbox for all runs: clear the app's statics as a new process would have them. */
	private static void restartProcess() {
		ReflectionHelpers.setStaticField(com.tellalin.cocos2dx.TellalinState.class, "config", new com.app.pokktsdk.TellalinConfig());
		ReflectionHelpers.setStaticField(com.app.pokktsdk.TellalinManager.class, "isInitDone", false);
		ReflectionHelpers.setStaticField(com.app.pokktsdk.session.SessionManager.class, "sessionDetails", null);
		ReflectionHelpers.setStaticField(com.app.pokktsdk.session.SessionManager.class, "activeSession", null);
		ReflectionHelpers.setStaticField(com.app.pokktsdk.session.SessionManager.class, "sessionStarted", new java.util.concurrent.atomic.AtomicBoolean());
		ReflectionHelpers.setStaticField(com.app.pokktsdk.delegates.DelegateFactory.class, "offerwallCampaignDelegate", null);
		ReflectionHelpers.setStaticField(com.app.pokktsdk.delegates.DelegateFactory.class, "videoCampaignDelegate", null);
		ReflectionHelpers.setStaticField(com.app.pokktsdk.util.Logger.class, "shouldLog", false);
		com.app.pokktsdk.model.Store.removeInstance();
		com.app.pokktsdk.util.TellalinUtils.currentVideoCampaign = null;
		com.app.pokktsdk.TellalinPackage.getTellalinPackage().reset();
		com.app.pokktsdk.TellalinState.isVideoAvailable = false;
		com.app.pokktsdk.TellalinState.releaseCacheTaskLock();
	}

	/** Runs one console line, settles, and returns what came back (also printed). */
	public List<String> run(String line) {
		out = new ArrayList<>();
		String[] w = line.trim().split("\\s+", 2);
		String cmd = w[0], rest = w.length > 1 ? w[1] : "";
		try {
			switch (cmd) {
			case "back": back(); break;
			case "click": click(rest); break;
			case "type": { String[] a = rest.split("\\s+", 2); type(a[0], a.length > 1 ? a[1] : ""); break; }
			case "video": video(rest); break;
			case "link": link(rest); break;
			case "leave": leave(); break;
			case "return": comeBack(); break;
			case "install": install(rest); break;
			case "alarm": alarm(); break;
			case "tap": tap(Integer.parseInt(rest)); break;
			case "restart": restart(); break;
			case "wait": main.idleFor(Duration.ofSeconds(Long.parseLong(rest))); screen(); break;
			case "storage": ShadowEnvironment.setExternalStorageState(rest.equals("mounted") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED); break;
			default:
				if (cmd.matches("[A-Z]\\w*\\.\\w+")) call(cmd, rest);
				else TellalinNativeExtension.NotifyAndroid(cmd, rest);
			}
		} catch (InvocationTargetException e) {
			say("threw: " + trace(e.getCause()));
		} catch (Throwable e) {
			say("threw: " + trace(e));
		}
		settle();
		return out;
	}

	/** The top screen, or null once the game's last activity has finished. */
	public Activity top() {
		return screens.isEmpty() ? null : screens.peekLast().get();
	}

	/** Lets background work and the main looper settle, starts what the app asked for; reports once quiet. */
	public void settle() {
		Instant deadline = Instant.now().plusSeconds(30);
		for (int round = 0; round < 20; round++) {
			drain(deadline);
			boolean changed = startRequested() | loadPage();
			if (!popFinished() && !changed) break;
		}
		report();
	}

	// --- settling

	private void drain(Instant deadline) {
		for (int i = 0; i < 200 && Instant.now().isBefore(deadline); i++) {
			boolean active = false;
			FutureTask<Void> marker = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			while (!done(marker) && Instant.now().isBefore(deadline)) {
				active = true;
				main.idle();
			}
			while (busy() && Instant.now().isBefore(deadline)) {
				active = true;
				main.idle();
				pause();
			}
			if (!main.isIdle()) active = true;
			main.idle();
			if (!active) return;
		}
		say("still busy after 30 s");
	}

	private static boolean done(FutureTask<Void> marker) {
		try {
			marker.get(20, TimeUnit.MILLISECONDS);
			return true;
		} catch (TimeoutException e) {
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	private boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread() || !WORKER.matcher(t.getName()).matches() || oldThreads.contains(t) && t.getName().startsWith("Thread-"))
				continue;
			if (Arrays.stream(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")))
				return true;
		}
		return false;
	}

	private static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the activities and services the app started: app components for real, others only printed. */
	private boolean startRequested() {
		boolean changed = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			changed = true;
			Class<?> cls = appClass(i, Activity.class);
			say((cls == null ? "intent: " : "started activity: ") + describe(i));
			if (cls != null) open(cls.asSubclass(Activity.class), i);
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			Class<?> cls = appClass(i, Service.class);
			say("started service: " + describe(i));
			if (cls != null) runService(cls, i);
		}
		return changed;
	}

	private Class<?> appClass(Intent i, Class<?> kind) {
		if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) return null;
		try {
			Class<?> cls = Class.forName(i.getComponent().getClassName());
			return kind.isAssignableFrom(cls) ? cls : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void open(Class<? extends Activity> cls, Intent intent) {
		Activity below = top();
		ActivityController<?> c = null;
		try {
			if (below != null && !stopped.contains(below)) controller(below).pause();
			c = Robolectric.buildActivity(cls, intent);
			screens.addLast(c);
			c.setup();
			if (below != null && stopped.add(below)) controller(below).stop();
		} catch (Throwable e) {
			screens.remove(c);
			say("error starting " + cls.getSimpleName() + ": " + trace(e));
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Class<?> cls, Intent intent) {
		try {
			if (IntentService.class.isAssignableFrom(cls))
				Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent().destroy();
			else
				Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
		} catch (Throwable e) {
			say("error in " + cls.getSimpleName() + ": " + trace(e));
		}
	}

	/** Removes finished activities; a screen that comes back on top is restarted and resumed. */
	private boolean popFinished() {
		boolean popped = false;
		for (Iterator<ActivityController<?>> it = screens.descendingIterator(); it.hasNext();) {
			ActivityController<?> c = it.next();
			Activity a = c.get();
			if (!a.isFinishing() && !a.isDestroyed()) continue;
			it.remove();
			popped = true;
			close(c);
		}
		Activity top = top();
		if (popped && top != null && !away && stopped.remove(top)) controller(top).restart().resume();
		return popped;
	}

	private void close(ActivityController<?> c) {
		Activity a = c.get();
		say("closed: " + a.getClass().getSimpleName());
		try {
			if (stopped.remove(a)) c.destroy();
			else c.pause().stop().destroy();
		} catch (Throwable e) {
			say("error closing " + a.getClass().getSimpleName() + ": " + trace(e));
		}
	}

	private ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : screens)
			if (c.get() == a) return c;
		throw new IllegalStateException("not on screen: " + a);
	}

	private void report() {
		for (int i = natives; i < NativeSide.calls.size(); i++)
			out.add("native: " + NativeSide.calls.get(i));
		natives = NativeSide.calls.size();
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Object text = ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text");
			say("toast: " + text);
		}
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (seen.add(d)) say("dialog: " + describe(d));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification s : nm.getActiveNotifications()) {
			Notification n = shadowOf(nm).getNotification(s.getTag(), s.getId());
			if (n != null && seen.add(n))
				say("notification #" + s.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			if (seen.add(a)) say("alarm set: " + describe(a));
	}

	// --- device actions

	private void back() {
		Dialog d = topDialog();
		if (d != null) d.onBackPressed();
		else if (top() != null) {
			// the key goes down and up, as a device sends it: an activity may handle it in onKeyDown/onKeyUp
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	private void click(String what) {
		Dialog d = topDialog();
		CharSequence[] items = items(d);
		for (int i = 0; items != null && i < items.length; i++)
			if (items[i].toString().equalsIgnoreCase(what)) {
				shadowOf((AlertDialog) d).clickOnItem(i);
				return;
			}
		boolean hidden = false;
		for (View root : roots()) {
			View v = byId(root, what);
			if (v == null) v = byText(root, what);
			if (v != null && v.isShown()) {
				v.performClick();
				return;
			}
			hidden |= v != null;
		}
		say((hidden ? "not shown: " : "nothing to click: ") + what);
	}

	private void type(String id, String text) {
		for (View root : roots()) {
			View v = byId(root, id);
			if (v instanceof TextView) {
				((TextView) v).setText(text);
				return;
			}
		}
		say("no text field: " + id);
	}

	private void video(String event) throws IOException {
		VideoView v = find(VideoView.class);
		if (v == null) {
			say("no video on screen");
			return;
		}
		ShadowVideoView s = shadowOf(v);
		String[] w = event.split("\\s+");
		switch (w[0]) {
		case "prepared":
			s.setDuration((w.length > 1 ? Integer.parseInt(w[1]) : VIDEO_SECONDS) * 1000);
			s.getOnPreparedListener().onPrepared(player(v, State.PREPARED));
			break;
		case "completed": s.getOnCompletionListener().onCompletion(player(v, State.PLAYBACK_COMPLETED)); break;
		case "error": s.getOnErrorListener().onError(player(v, State.ERROR), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); break;
		default: say("video prepared [seconds]|completed|error");
		}
	}

	/** The VideoView's player, in the given state, playing the view's video. */
	private static MediaPlayer player(VideoView v, State state) throws IOException {
		String source = String.valueOf(shadowOf(v).getVideoURIString() != null ? shadowOf(v).getVideoURIString() : shadowOf(v).getVideoPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(v.getDuration(), 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(source);
		shadowOf(mp).setState(state);
		return mp;
	}

	private void link(String url) {
		WebView v = find(WebView.class);
		if (v == null) {
			say("no web view on screen");
			return;
		}
		WebViewClient client = shadowOf(v).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(v, url)) v.loadUrl(url);
	}

	/** A web page the top web view was asked to load is loaded as a device would: in its history, its client told, its title and links printed. */
	private boolean loadPage() {
		WebView v = find(WebView.class);
		String url = v == null ? null : shadowOf(v).getLastLoadedUrl();
		if (url == null || !url.matches("https?://.*") || v == pageView && url.equals(pageUrl)) return false;
		pageView = v;
		pageUrl = url;
		shadowOf(v).pushEntryToHistory(url);
		WebViewClient client = shadowOf(v).getWebViewClient();
		if (client != null) client.onPageStarted(v, url, null);
		String html;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				html = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			html = "";
			say("page failed: " + e);
		}
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html), link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		say("page: " + (title.find() ? title.group(1) : "") + " (" + url.replaceFirst("\\?.*", "") + ")");
		while (link.find()) say("link: " + link.group(1));
		if (client != null) client.onPageFinished(v, url);
		return true;
	}

	private void leave() {
		Activity a = top();
		away = true;
		if (a != null && stopped.add(a)) controller(a).pause().stop();
		inFront(false);
	}

	private void comeBack() {
		Activity a = top();
		away = false;
		if (a != null && stopped.remove(a)) controller(a).restart().resume();
		inFront(true);
	}

	/** The app's process as ActivityManager reports it: in front, or behind the other app. */
	private void inFront(boolean front) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[] { app.getPackageName() });
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
	}

	private void install(String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Robolectric registers manifest receivers with their actions only, so sendBroadcast of an intent
		// with data misses them: deliver to each receiver the package manager resolves, as the system does.
		// (The app registers no receivers at run time.)
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			Class<?> cls = Class.forName(r.activityInfo.name);
			say("broadcast to " + cls.getSimpleName() + ": " + describe(added));
			((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, added);
		}
	}

	/** The player quits the game, every screen closing, and starts it again as a new process on the same device. */
	private void restart() {
		while (!screens.isEmpty())
			close(screens.removeLast());
		ShadowDialog.reset();
		away = false;
		inFront(true);
		launch();
	}

	private void alarm() {
		ScheduledAlarm a = alarms().peekNextScheduledAlarm();
		if (a == null) {
			say("no alarm set");
			return;
		}
		say("alarm fires: " + describe(a));
		long wait = a.triggerAtTime - now(a.type);
		if (wait > 0) main.idleFor(Duration.ofMillis(wait));
		alarms().fireAlarm(a);
	}

	private void tap(int id) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		if (n == null || n.contentIntent == null) {
			say("no notification #" + id + " to tap");
			return;
		}
		if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(id);
		n.contentIntent.send();
	}

	/** `Class.method args`: a static entry point; a single String parameter takes the rest of the line. */
	private void call(String target, String rest) throws Exception {
		String simple = target.substring(0, target.indexOf('.')), name = target.substring(simple.length() + 1);
		String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		for (String fqcn : CLASSES) {
			if (!fqcn.endsWith("." + simple)) continue;
			for (Method m : Class.forName(fqcn).getDeclaredMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
				Object[] args = p.length == 1 && p[0] == String.class ? new Object[] { rest } : convert(p, words);
				if (args == null) continue;
				m.setAccessible(true);
				Object r = m.invoke(null, args);
				if (m.getReturnType() != void.class) say("returned: " + r);
				return;
			}
		}
		say("no static " + target + " taking " + words.length + " argument(s)");
	}

	private static Object[] convert(Class<?>[] p, String[] words) {
		if (p.length != words.length) return null;
		Object[] args = new Object[p.length];
		try {
			for (int i = 0; i < p.length; i++) {
				String w = words[i];
				if (p[i] == String.class) args[i] = w;
				else if (p[i] == int.class || p[i] == Integer.class) args[i] = Integer.parseInt(w);
				else if (p[i] == long.class || p[i] == Long.class) args[i] = Long.parseLong(w);
				else if (p[i] == float.class || p[i] == Float.class) args[i] = Float.parseFloat(w);
				else if (p[i] == double.class || p[i] == Double.class) args[i] = Double.parseDouble(w);
				else if (p[i] == boolean.class || p[i] == Boolean.class) args[i] = Boolean.parseBoolean(w);
				else return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return args;
	}

	// --- looking things up

	private boolean initialised(String fqcn) {
		try {
			Class<?> cls = Class.forName(fqcn);
			for (Field f : cls.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || !(Context.class.isAssignableFrom(f.getType()) || f.getType() == cls)) continue;
				f.setAccessible(true);
				if (f.get(null) != null) return true;
			}
		} catch (Exception | LinkageError e) {
			// a class the tree does not have, or cannot load, is not initialised
		}
		return false;
	}

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = topDialog();
		if (d != null) roots.add(d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private View byId(View root, String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
		return id == 0 ? null : root.findViewById(id);
	}

	private static View byText(View root, String text) {
		for (View v : views(root, new ArrayList<>()))
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text))
				return v;
		return null;
	}

	private <T extends View> T find(Class<T> type) {
		if (top() == null) return null;
		for (View v : views(top().getWindow().getDecorView(), new ArrayList<>()))
			if (type.isInstance(v)) return type.cast(v);
		return null;
	}

	private static List<View> views(View v, List<View> all) {
		all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), all);
		return all;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static long now(int alarmType) {
		return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
	}

	// --- printing

	/** The top dialog's or screen's shown views that have an id of the app's, with their text. */
	private void screen() {
		List<View> roots = roots();
		if (roots.isEmpty()) {
			say("no screen");
			return;
		}
		List<String> shown = new ArrayList<>();
		for (View v : views(roots.get(0), new ArrayList<>()))
			if (v.isShown() && v.getId() >>> 24 == 0x7f)
				shown.add(app.getResources().getResourceEntryName(v.getId()) + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		say("screen: " + (topDialog() != null ? "dialog" : top().getClass().getSimpleName()) + ": " + String.join(", ", shown));
	}

	private void say(String line) {
		System.out.println(line);
		out.add(line);
	}

	/** The exception and the innermost frame of the project's code that it passed through. */
	private static String trace(Throwable e) {
		for (StackTraceElement f : e.getStackTrace())
			if (f.getClassName().matches("(com\\.app|com\\.tellalin|com\\.payment|vn|org\\.cocos2dx)\\..*|com\\.midasgame\\.spectre\\.[A-Z].*"))
				return e + " at " + f;
		return e.toString();
	}

	/** The list items of a dialog that shows a list, else null. */
	private static CharSequence[] items(Dialog d) {
		return d instanceof AlertDialog && ((AlertDialog) d).getListView() != null ? shadowOf((AlertDialog) d).getItems() : null;
	}

	private String describe(Dialog d) {
		StringBuilder s = new StringBuilder();
		if (shadowOf(d).getTitle() != null) s.append("title=\"").append(shadowOf(d).getTitle()).append("\" ");
		if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null)
			s.append("message=\"").append(shadowOf((AlertDialog) d).getMessage()).append("\" ");
		List<String> buttons = new ArrayList<>(), fields = new ArrayList<>();
		for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) {
			if (v instanceof EditText) fields.add(v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "?");
			else if (v instanceof Button && v.getVisibility() == View.VISIBLE && ((Button) v).getText().length() > 0)
				buttons.add(((Button) v).getText().toString());
		}
		if (items(d) != null) s.append("items=").append(Arrays.toString(items(d))).append(' ');
		if (!buttons.isEmpty()) s.append("buttons=").append(buttons).append(' ');
		if (!fields.isEmpty()) s.append("fields=").append(fields);
		return s.toString().trim();
	}

	private static String describe(Intent i) {
		StringBuilder s = new StringBuilder();
		if (i.getAction() != null) s.append(" act=").append(i.getAction());
		if (i.getData() != null) s.append(" dat=").append(i.getData());
		if (i.getType() != null) s.append(" typ=").append(i.getType());
		if (i.getComponent() != null) s.append(" cmp=").append(i.getComponent().getClassName());
		Bundle b = i.getExtras();
		if (b != null)
			for (String k : new TreeSet<>(b.keySet())) {
				Object v = b.get(k);
				s.append(' ').append(k).append('=').append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
						: v == null || v instanceof CharSequence || v instanceof Number || v instanceof Boolean ? v : v.getClass().getSimpleName());
			}
		return s.toString().trim();
	}

	private static String describe(ScheduledAlarm a) {
		long wait = a.triggerAtTime - now(a.type);
		StringBuilder s = new StringBuilder(wait > 0 ? "in " + wait + " ms" : "due");
		if (a.interval > 0) s.append(", every ").append(a.interval).append(" ms");
		if (a.operation != null) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			s.append(shadowOf(a.operation).isService() ? ", service " : shadowOf(a.operation).isBroadcast() ? ", broadcast " : ", activity ")
					.append(i == null ? "" : describe(i));
		}
		return s.toString();
	}
}
