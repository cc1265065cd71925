package ir.elsalix.hafez;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.farsitel.bazaar.billing.BazaarBilling;

import ir.adad.Adad;

/**
 * Premium purchase screen. It asks the store whether the premium upgrade is bought and stores the
 * answer in the premium flag that every screen reads; a free user can buy it here.
 */
public class Shop extends Activity {


	SharedPreferences preferences = null;

	/**
	 * This is the stored key of the premium flag. AppTest reads the same literal, so both must
	 * change together.
	 */
	final String KEY = "PERIMIUM";
	static final String SKU_PREMIUM = "Hafez";

	private String PACKAGENAME = "";
	private BazaarBilling billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		// the preferences file every screen reads the premium flag from
		preferences = this.getSharedPreferences(PACKAGENAME, 0);

		// screen_wait shows until the store answers.
		billing = new BazaarBilling(this);
		// The shop layout stays hidden until the store answers.
		billing.queryBought(SKU_PREMIUM, new BazaarBilling.Listener() {
			public void onResult(boolean bought) {
				if (bought)
					setPremium();
				show(bought ? R.string.premium : R.string.notpremium, !bought);
			}
		});
	}

	private void setPremium() {
		// commit writes before returning, so a screen opened right after already reads the flag.
		preferences.edit().putBoolean(KEY, true).commit();
		Adad.setDisabled(true);
	}

	private void show(int message, boolean canBuy) {
		findViewById(R.id.screen_wait).setVisibility(View.GONE);
		findViewById(R.id.shop).setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.text);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
		text.setText("‏" + PersianReshape.reshape(getString(message)));
		// The buy button shows only while the upgrade is not bought.
		findViewById(R.id.btn).setVisibility(canBuy ? View.VISIBLE : View.GONE);
	}

	public void buy(View view) {
		billing.purchase(this, SKU_PREMIUM, new BazaarBilling.Listener() {
			public void onResult(boolean bought) {
				if (bought) {
					setPremium();
					show(R.string.active, false);
				} else {
					// A purchase that does not go through stores nothing and leaves the button in
					// place.
					Toast.makeText(Shop.this, PersianReshape.reshape("خرید انجام نشد"), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
