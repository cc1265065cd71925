/*
 * Home menu: each public method taking a View opens one other screen, and their names match click
 * handlers, presumably set in the layout. onCreate reads the premium flag from shared preferences;
 * when it is set, the buy image is hidden and Adad is disabled. Back sends the user to the device
 * home screen rather than closing the app's task.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ir.adad.Adad;

public class Index extends Activity {
	
	boolean mIsPremium1 = false;
	
	SharedPreferences preferences = null;
	
	final String KEY = "PERIMIUM";
	static final String TAG = "savedPremium";

	private String PACKAGENAME = "";
	static final String SKU_PREMIUM = "Hafez";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
		
        preferences = this.getSharedPreferences(PACKAGENAME, 0);

	    PACKAGENAME = this.getClass().getName();
        Log.e("TAG", PACKAGENAME);
        
	    mIsPremium1 = preferences.getBoolean(KEY, false);
	    // Premium users get no buy button, since View.GONE also removes the space it took.
	    if(mIsPremium1 == true){
	    	ImageView mButton = (ImageView) findViewById(R.id.buy);
	        mButton.setVisibility(View.GONE);
	    	Adad.setDisabled(true);
	    }

    }
    
    @Override
	public void onBackPressed() {  
	     
	        // ACTION_MAIN with CATEGORY_HOME starts the launcher, so this activity stays behind it
	        // instead of finishing.
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	    }


	public void fal(View view) {
		
			startActivity(new Intent(this, Mainf.class));

	}

	public void shop(View view) {
		
		startActivity(new Intent(this, Shop.class));

	}
	public void bio(View view) {
		
		startActivity(new Intent(this, Bio.class));

	}
	public void abt(View view) {
		
		startActivity(new Intent(this, About.class));

	}
	public void srch(View view) {
		
		Intent in = new Intent(Index.this, Search.class);
		String ok = null;
	 	// The "message" extra is put explicitly as a null String.
	 	in.putExtra("message", ok);
		startActivity(in);
		
	}
	public void ghazal(View view) {
		
		startActivity(new Intent(this, Ghazal.class));

	}
	public void fav(View view) {
		
		startActivity(new Intent(this, Fav.class));

	}

    
}
