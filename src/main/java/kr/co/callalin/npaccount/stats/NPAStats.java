/*
 * Only declares the calls an analytics backend must answer; the e-commerce methods take boxed
 * Double and Long, so an implementation can receive null for price, quantity, cost, tax or
 * shipping.
 */
package kr.co.callalin.npaccount.stats;

/**
 * Session, screen, event and e-commerce statistics, sent to one analytics service.
 */
public interface NPAStats {

	void startSession();

	void endSession();

	void setUserID(String userid);

	void setOptout(boolean state);

	void sendScreen(String name);

	void sendEvent(String category, String action, String label, String value);

	void sendEcommerceItem(String id, String name, String sku, String category, Double price,
						   Long quantity, String currencyCode);

	void sendEcommerceTransaction(String id, String storeName, Double totalCost, Double tax, Double shipping,
								  String currencyCode);
}
