/*
 * Turns GCM data messages into status-bar notifications. onHandleIntent parses the extras into an
 * NXNotification and drops messages aimed at another notification group. It then hands the message
 * to notify() for engine subclasses, or posts it only when forced while the app's launcher
 * activity is on screen, or posts it when the app is in the background. sendNotification builds
 * each notification from manifest meta-data (icon, color, store URL) and, on newer platforms,
 * keeps a group summary under the reserved id 1. NOTIFICATION_ID is a static counter shared by
 * every post.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXBaseGcmIntentService extends IntentService {
	public static final String Version = "1.2.1";
	/**
	 * The receiver forwards only intents whose extras contain this key; NXNotification reads it as
	 * a long.
	 */
	public static final String KEY_SENDER = "senderNPSN";
	public static final String KEY_TYPE = "msgType";
	public static final String KEY_META = "meta";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_FORCE = "force";
	public static final String KEY_OPEN_STORE = "openStore";
	/**
	 * Reserved id for the group summary notification; per-message ids come from NOTIFICATION_ID,
	 * which starts above it.
	 */
	public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
	/**
	 * This and the next keys name application meta-data entries in the manifest, looked up through
	 * getApplicationMeta rather than in message extras.
	 */
	public static final String KEY_STORE_URL = "com.callalin.nxgcmnoti.store.url";
	public static final String KEY_NOTI_ICON = "com.callalin.nxgcmnoti.icon";
	public static final String KEY_NOTI_COLOR = "com.callalin.nxgcmnoti.color";
	public static final String KEY_NOTIFICATION_SUMMARY_CONTENT = "com.callalin.nxgcmnoti.summary";

	/*
		적용한 프로젝트에서 group 이 명시되지 않으면 default 그룹(2)에 소속된다.(com.callalin.nxgcmnoti.group)
	 */
	public static final String KEY_NOTI_GROUP = "com.callalin.nxgcmnoti.group";
	/** The service that the default receiver hands messages to (the Unity build: NXGcmIntentService). */
	public static final String KEY_INTENT_SERVICE = "com.callalin.nxgcmnoti.service";

	/**
	 * Static, so the counter is shared by every service instance and starts again at 2 only when
	 * the process restarts; each post takes the next value.
	 */
	public static int NOTIFICATION_ID = 2;
	NotificationCompat.Builder builder;
	/**
	 * When true, a message that arrives while the app is in the foreground goes to notify() for
	 * the subclass to handle instead of being posted or dropped.
	 */
	private boolean isEngine = false;

	public NXBaseGcmIntentService() {
		super("NXBaseGcmIntentService");
		NXLog.debug("NXGcmNoti : NXBaseGcmIntentService");
	}

	public NXBaseGcmIntentService(String name, boolean isEngine) {
		super(name);
		this.isEngine = isEngine;
		NXLog.debug("NXGcmNoti : " + name + " / isEngine : " + isEngine);
	}

	/**
	 * Returns the manifest meta-data bundle, or null when the package lookup fails or the
	 * application declares no meta-data; each caller checks for null before reading keys.
	 */
	static Bundle getApplicationMeta(Context context) {
		Bundle metaData = null;

		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return metaData;
	}

	/**
	 * Scans /proc for the process that looks foreground: a numeric directory whose cpuacct cgroup
	 * line ends with its own pid, outside the bg_non_interactive cpu group, not systemui, uid
	 * outside 1000 to 1038, and with oom_score_adj 0 when that file is readable. Among these the
	 * lowest oom_score wins and its cmdline is returned, or null if none qualifies.
	 */
	private static String getForegroundApp() {
		File[] files = new File("/proc").listFiles();

		int lowestOomScore = Integer.MAX_VALUE;
		String foregroundProcess = null;

		for (File file : files) {
			if (!file.isDirectory())
				continue;

			int pid;
			try {
				pid = Integer.parseInt(file.getName());
			} catch (NumberFormatException e) {
				continue;
			}

			try {
				String cgroup = read(String.format("/proc/%d/cgroup", pid));

				String[] lines = cgroup.split("\n");

				// Only cgroup files with exactly two lines, cpu first and cpuacct second, are
				// considered; any other layout is skipped.
				if (lines.length != 2)
					continue;

				String cpuSubsystem = lines[0];
				String cpuaccctSubsystem = lines[1];

				if (!cpuaccctSubsystem.endsWith(Integer.toString(pid)))
					continue;

				if (cpuSubsystem.endsWith("bg_non_interactive"))
					continue;

				String cmdline = read(String.format("/proc/%d/cmdline", pid));

				if (cmdline.contains("com.android.systemui"))
					continue;

				// Example: a cpuacct line "1:cpuacct:/uid_10057/pid_1234" splits on ':' to
				// "/uid_10057/pid_1234", then on '/' to "uid_10057", giving uid 10057.
				int uid = Integer.parseInt(
						cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_",""));
				if (uid >= 1000 && uid <= 1038)
					continue;

				// Example: uid 10057 gives appId 57 and userId 0; uid 1010057 starts at appId
				// 1000057 and loses AID_USER ten times, ending at appId 57 and userId 10. A uid
				// below AID_APP leaves appId negative and is skipped.
				int appId = uid - AID_APP;
				int userId = 0;
				while (appId > AID_USER) {
					appId -= AID_USER;
					userId++;
				}
				if (appId < 0)
					continue;

				File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
				// When oom_score_adj cannot be read, the process is not filtered on it and goes
				// straight to the oom_score comparison.
				if (oomScoreAdj.canRead()) {
					int oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
					if (oomAdj != 0) {
						continue;
					}
				}

				int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
				if (oomscore < lowestOomScore) {
					lowestOomScore = oomscore;
					foregroundProcess = cmdline;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return foregroundProcess;
	}

	private final static int AID_APP = 10000;
	private final static int AID_USER = 100000;

	/**
	 * Class name of the launcher activity; used as the click target of notifications and compared
	 * with the top activity to decide whether the app is in the foreground.
	 */
	private static String getMainActivity(Context context) {
		String packageName = context.getPackageName();

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		ComponentName componentName = launchIntent.getComponent();

		return componentName.getClassName();
	}

	/**
	 * Hands out the current counter value and advances it; if that value equals the summary id, it
	 * takes the next one instead, so a message notification never replaces the summary.
	 */
	private int getNewNotificationId() {
		int result = NOTIFICATION_ID++;

		if(result == NOTIFICATION_GROUP_SUMMARY_ID) {
			result = NOTIFICATION_ID++;
		}

		return result;
	}

	/**
	 * Notification group this app accepts, read as an Integer from manifest meta-data; a missing
	 * entry or missing bundle gives the default 2, and a non-integer value makes the cast throw.
	 */
	protected static int getNotiGroup(Context context) {
		Bundle metaData = getApplicationMeta(context);

		if(metaData != null) {
			Object object = metaData.get(KEY_NOTI_GROUP);

			if(object != null) {
				return (Integer)object;
			}

			NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_GROUP + " value in AndroidManifest.xml");
		}

		return 2;
	}

	/**
	 * Text for the group summary, from manifest meta-data, falling back to the application label
	 * when the entry or the bundle is missing.
	 */
	private static String getNotificationSummaryContent(Context context) {
		Bundle metaData = getApplicationMeta(context);

		if(metaData != null) {
			Object object = metaData.get(KEY_NOTIFICATION_SUMMARY_CONTENT);

			if(object != null) {
				return (String)object;
			}

			NXLog.debug("NXGcmNoti : Missing " + KEY_NOTIFICATION_SUMMARY_CONTENT + " value in AndroidManifest.xml");
		}

		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Returns null when the store URL entry or the meta-data bundle is missing; sendNotification
	 * then opens the launcher activity instead.
	 */
	private static Uri getStoreUri(Context context) {
		Bundle metaData = getApplicationMeta(context);
		Uri uri = null;

		if(metaData != null) {
			Object object = metaData.get(KEY_STORE_URL);

			if(object != null) {
				uri = Uri.parse((String)object);
			} else {
				NXLog.debug("NXGcmNoti : Missing " + KEY_STORE_URL + " value in AndroidManifest.xml");
			}
		}

		return uri;
	}

	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		// On API 21 and later this returns only the caller's own tasks, and null when it has none
		// open.
		List< ActivityManager.RunningTaskInfo > taskInfo = ((ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE )).getRunningTasks(1);
		return taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity.getClassName();
	}

	/**
	 * Returns the first package of the first entry from getRunningAppProcesses, or null when that
	 * list or its package list is empty; topPids serves as both list index and array index.
	 */
	public static String getTopActivityL(Context context) {
		List<ActivityManager.RunningAppProcessInfo> pids = ((ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		int topPids = 0;
		if(pids.size() > topPids) {
			ActivityManager.RunningAppProcessInfo info = pids.get(topPids);
			if(info.pkgList.length > 0) {
				return info.pkgList[topPids].toString();
			}
		}
		return null;
	}

	/**
	 * Reads this process's own cgroup file; any line ending in bg_non_interactive means
	 * background, and a read error falls through to true.
	 */
	private static boolean isMyProcessInTheForeground() {
		try {
			int pid = android.os.Process.myPid();
			String cGroup = read(String.format(Locale.getDefault(), "/proc/%d/cgroup", pid));
			NXLog.debug("cGroup:" + cGroup);
			String[] lines = cGroup.split("\n");
			for(String line : lines) {
				if(line.endsWith("bg_non_interactive")) {
					return false;
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return true;
	}


	/**
	 * Both checks must hold: with the screen off this is false, and with the screen on it is true
	 * only when the top activity class equals the launcher activity class; a null top activity
	 * compares unequal and gives false.
	 */
	protected static boolean isRunningForeground(Context context) {
		NXLog.debug("build version:" + Build.VERSION.SDK_INT);
		boolean isScreenOn = isScreenOn(context);
		return isScreenOn && getMainActivity(context).equals(getTopActivity(context));
	}

	/**
	 * Uses isInteractive from API 21 and the older isScreenOn before it.
	 */
	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
		boolean isScreenOn = false;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isScreenOn = powerManager.isInteractive();
		} else {
			isScreenOn = powerManager.isScreenOn();
		}
		return isScreenOn;
	}

	/**
	 * Builds a notification from caller-supplied extras and posts it; unlike onHandleIntent, it
	 * applies no group filter and posts whether or not the app is in the foreground.
	 */
	public static void onLocalPush(Context context, Bundle extras) {
		NXNotification noti = new NXNotification(context, extras);
		if (isRunningForeground(context)) {
			sendNotification(context, noti);
		} else {
			sendNotification(context, noti);
		}
	}

	/**
	 * Returns the file's lines joined by newlines with no trailing newline; a two-line cgroup file
	 * gives "a\nb", which callers split back on newline.
	 */
	private static String read(String path) throws IOException {
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		output.append(reader.readLine());
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			output.append('\n').append(line);
		}
		reader.close();

		return output.toString();
	}

	@SuppressLint("NewApi")
	protected static void sendNotification(Context context, NXNotification noti) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call takes a fresh id used as both the PendingIntent request code and the
		// notification id, so every message stays a separate notification with its own click
		// target.
		int requestID = NOTIFICATION_ID++;
		Intent intent = null;

		try {
			// With openStore set and a store URL configured, a click opens that URL; otherwise it
			// opens the launcher activity. If the launcher class cannot be loaded, nothing is
			// posted.
			if(noti.doOpenStore) {
				Uri storeUri = getStoreUri(context);

				if(storeUri != null) {
					intent = new Intent(Intent.ACTION_VIEW, storeUri);
				} else {
					intent = new Intent(context, Class.forName(getMainActivity(context)));
				}
			} else {
				intent = new Intent(context, Class.forName(getMainActivity(context)));
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, intent, 0);
		// The large icon is always the application icon, while the small icon comes from the
		// notification's configured resource.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(noti.iconResource)
				.setLargeIcon(largeIcon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(noti.message))
				.setAutoCancel(true)
				.setLights(noti.color, 1000, 1000)
				.setContentIntent(contentIntent)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentTitle(noti.subject)
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentText(noti.message);

		// All message notifications share the package name as group key, the same key the summary
		// uses, so the platform bundles them together.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			builder.setGroup(context.getPackageName());
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An older support library without setColor throws NoSuchMethodError here; the
			// notification is then posted without the color.
			try {
				builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setColor(noti.color);
			} catch (NoSuchMethodError ex) {
				NXLog.debug("NXGcmNoti : current android-support-v4.jar is not included setColor Methods. upgrade v4 jar file.");
			}
		}

		notificationManager.notify(requestID, builder.build());

		// The summary step runs only above API 23.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			try {
				updateNotificationSummary(notificationManager, noti, context);
			} catch (NoSuchMethodError ex) {
				NXLog.debug("NXGcmNoti : Current android SDK version is not included setGroupSummary Methods.");
			}
		}
	}

	/**
	 * Counts all of this app's active notifications, excluding an existing summary. Example: a
	 * summary plus two messages gives 3 - 1 = 2, so the summary is posted or refreshed; a single
	 * message gives 1 and any summary is cancelled.
	 */
	protected static void updateNotificationSummary(NotificationManager notificationManager, NXNotification noti, Context context) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			StatusBarNotification[] statusBarNotis = notificationManager.getActiveNotifications();
			int notiCount = statusBarNotis.length;
			boolean hasSummaryNoti = false;

			for(StatusBarNotification statusBarNoti:statusBarNotis) {
				if(statusBarNoti.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
					hasSummaryNoti = true;
					break;
				}
			}

			if(hasSummaryNoti) {
				notiCount--;
			}

			if(notiCount > 1) {
				String summaryText = getNotificationSummaryContent(context);
				Notification summaryNoti = new NotificationCompat.Builder(context)
						.setSmallIcon(noti.iconResource)
						.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summaryText))
						.setGroup(context.getPackageName())
						.setGroupSummary(true)
						.build();

				notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, summaryNoti);
			} else {
				notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
			}
		}
	}

	/**
	 * Hook for engine subclasses; the base only logs, so with isEngine true a foreground message
	 * is shown only if a subclass overrides this.
	 */
	protected void notify(NXNotification noti) {
		NXLog.debug("NXGcmNoti : Call Engine sendNotification");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NXLog.debug("NXGcmNoti : Native onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparceling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				NXNotification noti = new NXNotification(this, extras);
				int noti_group = noti.type;

				// Example: msgType 3 with app group 2 is dropped, while msgType 0 or absent is
				// always accepted. The wake lock must still be released before returning early.
				if(noti_group > 0 && getNotiGroup(this) != noti_group) {
					NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				if (isRunningForeground(this)) {
					NXLog.debug("NXGcmNoti : Running Foreground");
					if (isEngine) {
						NXLog.debug("NXGcmNoti : Engine sendNotification / isEngine : " + isEngine);

						notify(noti);
					} else {
						NXLog.debug("NXGcmNoti : Native App");

						// A native app in the foreground shows the message only when meta carries
						// force true; otherwise it is silently consumed.
						if(noti.isForce) {
							sendNotification(this, noti);
						}
					}
				} else {
					// runInBackground
					NXLog.debug("NXGcmNoti : Background");
					sendNotification(this, noti);
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NXBaseGcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Parsed form of message extras: the HTML message body, the meta JSON flattened into metaMap,
	 * force, openStore and subject taken from that map, and color and icon taken from manifest
	 * meta-data.
	 */
	protected static class NXNotification {
		public int type = 0;
		public int color = 0;
		public Spanned message = null;
		public Spanned subject = null;
		public boolean isForce = false;
		public String metaString = "";
		public long sender = 0L;
		public int iconResource = 0;
		public HashMap<String, Object> metaMap = null;
		public boolean doOpenStore = false;

		public NXNotification(Context context, Bundle extras) {
			String msg = extras.getString(KEY_MESSAGE);
			// A missing message becomes an empty string, so fromHtml always receives text.
			msg = msg == null ? "" : msg;
			message = Html.fromHtml(msg);
			metaString = extras.getString(KEY_META);
			// msgType and senderNPSN may arrive as a String or an Integer, senderNPSN also as a Long;
			// any other type reads as 0. A numeric msgType outside int range throws
			// NumberFormatException.
			type = getIntFromMetaObj(extras.get(KEY_TYPE));
			Object senderObj = extras.get(KEY_SENDER);
			sender = senderObj instanceof Long ? (Long) senderObj
					: senderObj instanceof String ? Long.parseLong((String) senderObj) : getIntFromMetaObj(senderObj);
			metaMap = new HashMap<>();

			// Missing or empty meta leaves metaMap empty; a malformed JSON string throws before
			// any key is stored, so the map also stays empty.
			if (metaString != null) {
				if(metaString.length() > 0) {
					try {
						JSONObject json = new JSONObject(metaString);

						Iterator<String> keyIter = json.keys();

						while (keyIter.hasNext()) {
							String key = keyIter.next();
							try {
								Object value = json.get(key);
								metaMap.put(key, value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			// force and openStore must be JSON booleans to be read; absent keys mean false, and a
			// string value makes the Boolean cast throw.
			Boolean forceFlag = (Boolean) metaMap.get(KEY_FORCE);
			this.isForce = forceFlag != null ? forceFlag : false;
			Boolean openStoreFlag = (Boolean)metaMap.get(KEY_OPEN_STORE);
			this.doOpenStore = openStoreFlag != null ? openStoreFlag : false;

			//noti subject(meta subject > no exist application name)
			if(metaMap.containsKey(KEY_SUBJECT)) {
				// The subject value must be a JSON string for this cast; without the key, the
				// application label is used as plain text.
				subject = Html.fromHtml((String)metaMap.get(KEY_SUBJECT));
			} else {
				subject = new SpannableString(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			}

			//noti color
			color = getNotiColor(context);

			//noti icon
			this.iconResource = getNotiIconResource(context);
		}

		/**
		 * A String is parsed and an Integer is taken as is; null or any other type, including
		 * Long, gives 0. Example: "3" gives 3.
		 */
		private int getIntFromMetaObj(Object obj) {
			int objInt = 0;
			if(obj != null) {
				if(obj.getClass().equals(String.class)) {
					objInt = Integer.parseInt((String)obj);
				} else if(obj.getClass().equals(Integer.class)) {
					objInt = (Integer)obj;
				}
			}

			return objInt;
		}

		/**
		 * Color comes from manifest meta-data as an Integer, falling back to a fixed default color
		 * when the entry or the bundle is missing.
		 */
		private int getNotiColor(Context context) {
			Bundle metaData = NXBaseGcmIntentService.getApplicationMeta(context);

			if(metaData != null) {
				Object object = metaData.get(KEY_NOTI_COLOR);

				if(object != null) {
					return (Integer)object;
				}

				NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_COLOR + " value in AndroidManifest.xml");
			}

			return Color.parseColor("#ff0aa0d2");
		}

		/**
		 * Small icon resource comes from manifest meta-data, falling back to the application icon
		 * when the entry or the bundle is missing.
		 */
		private int getNotiIconResource(Context context) {
			Bundle metaData = NXBaseGcmIntentService.getApplicationMeta(context);

			if(metaData != null) {
				Object object = metaData.get(KEY_NOTI_ICON);

				if(object != null) {
					return (Integer)object;
				}

				NXLog.debug("NXGcmNoti : Missing " + KEY_NOTI_ICON + " value in AndroidManifest.xml");
			}

			return context.getApplicationInfo().icon;
		}
	}
}
