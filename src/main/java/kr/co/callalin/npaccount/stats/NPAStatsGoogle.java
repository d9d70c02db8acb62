/*
 * Sends analytics hits through Google Analytics trackers behind the NPAStats interface, keeping
 * one instance per tracker id in the static trackers map, which is guarded by the class lock.
 * getDefaultStats takes the id from the manifest meta-data key GoogleAnalyticsID. One getStats
 * overload builds an instance for a given id if needed, and the other only looks one up. Every hit
 * carries the stored user id. E-commerce reporting takes two calls in order: sendEcommerceItem
 * saves a product, which sendEcommerceTransaction then attaches to a purchase screen view.
 */
package kr.co.callalin.npaccount.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class NPAStatsGoogle implements NPAStats {
	/**
	 * Maps each tracker id to its instance, and is created lazily inside the class lock by
	 * whichever factory runs first.
	 */
	public static Map<String, NPAStatsGoogle> trackers = null;

	private Context context;
	private Tracker tracker;
	private String userid;
	public Product savedProduct;

	/**
	 * Each instance owns a new tracker for its id; the factories build at most one per id. Each
	 * construction also sets the SDK logger level to INFO.
	 */
	private NPAStatsGoogle(Context context, String trackerId) {
		this.context = context;
		tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
		GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.INFO);
	}

	public static NPAStatsGoogle getDefaultStats(Context context){
		synchronized (NPAStatsGoogle.class) {
			if(trackers == null) {
                trackers = new HashMap<String, NPAStatsGoogle>();
			}

			ApplicationInfo properties;
			try {
				properties = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			String defaultTrackerId = properties.metaData == null ? null : properties.metaData.getString("GoogleAnalyticsID");
			// Without a meta-data id the method falls through to return null and creates nothing.
			if(defaultTrackerId != null) {
				NPAStatsGoogle tracker = trackers.get(defaultTrackerId);
				if(tracker == null) {
					tracker = new NPAStatsGoogle(context, defaultTrackerId);
					trackers.put(defaultTrackerId, tracker);
				}
				return tracker;
			}
		}

		return null;
	}

	public static NPAStats getStats(Context context, String trackerId) {
		synchronized (NPAStatsGoogle.class) {
			if(trackers == null) {
				trackers = new HashMap<String, NPAStatsGoogle>();
			}

			NPAStatsGoogle tracker = trackers.get(trackerId);
			if(tracker == null) {
				tracker = new NPAStatsGoogle(context, trackerId);
				trackers.put(trackerId, tracker);
			}
			return tracker;
		}
	}

	/**
	 * Lookup only: returns null until one of the other factories has registered this id.
	 */
	public static NPAStats getStats(String trackerId) {
		synchronized (NPAStatsGoogle.class) {
			if(trackers == null) {
				trackers = new HashMap<String, NPAStatsGoogle>();
			}

			return trackers.get(trackerId);
		}
	}

	@Override
	public void startSession() {
		
	}

	@Override
	public void endSession() {
		
	}

	@Override
	public void setUserID(String userid) {
		// Only stored here; it is applied as &uid at the start of each later hit.
		this.userid = userid;
	}

	@Override
	public void setOptout(boolean state) {
		GoogleAnalytics.getInstance(context).setAppOptOut(state);
	}

	@Override
	public void sendEvent(String category, String action, String label, String value) {
		tracker.set("&uid", userid);

		// A value that fails to parse as a long, including null, sends the event with value 0
		// instead, e.g. "12" sends 12 but "1.5" sends 0.
		try{
			long longValue = Long.parseLong(value);
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(longValue)
					.build());
		}catch (Exception e){
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(0)
					.build());
		}

	}

	@Override
	public void sendScreen(String name) {
		tracker.set("&uid", userid);
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void sendEcommerceItem(String id, String name, String sku, String category, Double price,
								  Long quantity, String currencyCode) {
		tracker.set("&uid", userid);
		// Nothing is sent here; the product is kept in savedProduct for the next
		// sendEcommerceTransaction, and the sku rather than id becomes the product id.
		savedProduct = new Product().setName(name).setId(sku).setCategory(category)
				.setPrice(price).setQuantity(quantity.intValue());
		// &cu sets the currency on the tracker itself, so it also applies to the transaction hit
		// sent later.
		tracker.set("&cu", currencyCode);
	}

	@Override
	public void sendEcommerceTransaction(String id, String storeName, Double totalCost, Double tax, Double shipping, String currencyCode) {
		tracker.set("&uid", userid);
		ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId(id)
				.setTransactionAffiliation(storeName)
				.setTransactionRevenue(totalCost)
				.setTransactionTax(tax)
				.setTransactionShipping(shipping);

		// The purchase is reported as a screen view named transaction, carrying whichever product
		// the last sendEcommerceItem saved.
		HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder()
				.addProduct(savedProduct)
				.setProductAction(productAction);
		tracker.setScreenName("transaction");
		tracker.send(viewBuilder.build());
	}
}
