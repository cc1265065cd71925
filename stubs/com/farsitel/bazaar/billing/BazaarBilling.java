/*
 * Stand-in for the in-app billing of the Bazaar store (com.farsitel.bazaar), which is not rebuilt
 * here. It reaches no store and holds no key: every product is "not bought" and every purchase
 * "did not go through", unless a test's own call to setBoughtForTest has marked that product bought.
 * Like the store's service, it answers later, on the main thread.
 */
package com.farsitel.bazaar.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class BazaarBilling {

	/** Receives the store's answer: true when the product is bought. */
	public interface Listener {
		void onResult(boolean bought);
	}

	private static final Set<String> BOUGHT = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public BazaarBilling(Context context) {
	}

	/** For tests only: what the store answers for this product from now on. */
	public static void setBoughtForTest(String sku, boolean bought) {
		if (bought)
			BOUGHT.add(sku);
		else
			BOUGHT.remove(sku);
	}

	/** Asks whether the product has been bought. */
	public void queryBought(String sku, Listener listener) {
		answer(sku, listener);
	}

	/** Starts the purchase of the product from the given screen. */
	public void purchase(Activity activity, String sku, Listener listener) {
		answer(sku, listener);
	}

	private void answer(final String sku, final Listener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onResult(BOUGHT.contains(sku));
			}
		});
	}
}
