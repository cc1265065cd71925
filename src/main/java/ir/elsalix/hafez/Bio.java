/*
 * Displays a biography in one justified view, reshaped and drawn with the asset font, after the
 * same premium check that turns ads off. back closes the screen.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import ir.adad.Adad;

public class Bio extends Activity {
	SharedPreferences preferences = null;
	final String KEY = "PERIMIUM";
	boolean mIsPremium1 = false;
	static final String TAG = "savedPremium";
	private String PACKAGENAME = "";
	static final String SKU_PREMIUM = "Hafez";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bio);
		
		// The preference file is opened before PACKAGENAME is reassigned, so the logged class name
		// plays no part in which file is read.
		preferences = getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
		PACKAGENAME = getClass().getName();
		Log.e("TAG", PACKAGENAME);
		mIsPremium1 = preferences.getBoolean(KEY, false);
		if (mIsPremium1)
			Adad.setDisabled(true);

		JustifiedTextView bio = (JustifiedTextView) findViewById(R.id.bio);
		bio.setText(PersianReshape.reshape(getResources().getString(
				R.string.bio_text)));
		bio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bio.setLineSpacing(15);
		bio.setTypeFace(Typeface.createFromAsset(getAssets(),
				"font/font.ttf"));
	}
	
	
	public void back(View view) {
		finish();
	}
	
}
