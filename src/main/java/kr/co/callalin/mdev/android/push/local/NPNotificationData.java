package kr.co.callalin.mdev.android.push.local;

/**
 * One local push, as Unity sends it (Gson) and as GNPersistent stores it.
 * pushType: 2 = now, 1 = after the offset in time, 0 = at the date in time (month 1-based).
 */
public class NPNotificationData {
	public int notificationID;
	public String message;
	public String meta;
	public int pushType;
	public Time time;

	public static class Time {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int sec;
	}
}
