/*
 * Shows an info screen with four justified text views, each filled with a reshaped Persian string
 * in a custom font. Its click handlers open store pages for other apps or close the screen.
 * onCreate first reads a stored premium flag and turns Adad ads off when it is set. The other
 * public methods each take a View, which fits onClick handlers named in the layout.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import ir.adad.Adad;

public class About extends Activity {
	SharedPreferences preferences = null;
	final String KEY = "PERIMIUM";
	boolean mIsPremium1 = false;
	static final String TAG = "savedPremium";
	private String PACKAGENAME = "";
	static final String SKU_PREMIUM = "Hafez";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// PACKAGENAME still holds its initial value here, so the preference file opened does not
		// depend on the class name assigned on the next line, which only feeds the log.
		preferences = getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
		PACKAGENAME = getClass().getName();
		Log.e("TAG", PACKAGENAME);
		mIsPremium1 = preferences.getBoolean(KEY, false);
		if (mIsPremium1)
			Adad.setDisabled(true);

		// id and id2 are parallel arrays, so the view at index i gets the string at index i; for
		// example, R.id.sms receives R.string.sms. Both arrays must stay the same length and in
		// the same order.
		int[] id = { R.id.about, R.id.sms, R.id.website, R.id.website2 };
		int[] id2 = { R.string.about, R.string.sms, R.string.website,
				R.string.website2 };

		for (int i = 0; i < id.length; i++) {
			JustifiedTextView text = (JustifiedTextView) findViewById(id[i]);
			// Each view gets text converted by PersianReshape.reshape, 18sp size, line spacing 15
			// and the asset font, which is loaded again on every pass.
			text.setText(PersianReshape.reshape(getResources().getString(
					id2[i])));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setLineSpacing(15);
			text.setTypeFace(Typeface.createFromAsset(getAssets(),
					"font/font.ttf"));
		}
	}

	public void shahriyar(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This link sets no package, so any app that handles the market scheme may open it; the
		// handlers below pin the intent to one store package.
		intent.setData(Uri.parse("market://details?id=ir.elsalix.shahriyar"));
		startActivity(intent);
	}

	public void tarot(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://details?id=ir.elsalix.tarot"));
		intent.setPackage("com.farsitel.bazaar");
		startActivity(intent);
	}

	public void mydog(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://details?id=ir.sbashiri.myDog"));
		intent.setPackage("com.farsitel.bazaar");
		startActivity(intent);
	}

	public void chinies(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://details?id=ir.elsalix.talebinichini"));
		intent.setPackage("com.farsitel.bazaar");
		startActivity(intent);
	}

	public void salad(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://details?id=ir.elsalix.chef.salad"));
		intent.setPackage("com.farsitel.bazaar");
		startActivity(intent);
	}

	public void happiness(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://details?id=ir.elsalix.happiness"));
		intent.setPackage("com.farsitel.bazaar");
		startActivity(intent);
	}

	/**
	 * Finishing returns to whatever activity launched this one.
	 */
	public void back(View view) {
		finish();
	}

}
