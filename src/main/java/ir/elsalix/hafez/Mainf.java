/*
 * Gate for the Fal screen based on a trial credit. onCreate reads the premium flag from shared
 * preferences. If it is set, Adad is disabled; otherwise the remaining credit is read from row id
 * '0' of the ghazal table into trial and shown on screen. fal opens Fal while trial is above zero,
 * and otherwise shows a dialog offering Shop.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ir.adad.Adad;

public class Mainf extends Activity {
	
	boolean mIsPremium1 = false;
	
	SharedPreferences preferences = null;
	
	final String KEY = "PERIMIUM";
	static final String TAG = "savedPremium";
	static final String SKU_PREMIUM = "Hafez"; 
	
	/**
	 * Starts at 1 and is overwritten only for non-premium users, so premium users always pass the
	 * check in fal.
	 */
	int trial = 1;
	private MyDatabase db;


	private String PACKAGENAME = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainf);
        
        preferences = this.getSharedPreferences(PACKAGENAME, 0);
	    
	    PACKAGENAME = this.getClass().getName();
        Log.e("TAG", PACKAGENAME);
        
	    mIsPremium1 = preferences.getBoolean(KEY, false);
	    
	    // The else-if below is reached only when the flag is false, so it acts as a plain else.
	    if(mIsPremium1 == true)
	    	Adad.setDisabled(true);
	    else if(mIsPremium1 == false){
	    	
	    	db = new MyDatabase(this);
	        SQLiteDatabase mydb = db.getReadableDatabase();
	        
	        // row 0 holds the remaining trial count
	        Cursor cursor = mydb.rawQuery("select text from ghazal where id='0' ",null);               
            
            // Moves the cursor onto the first result row before its value is read.
            cursor.moveToNext();
            
            // The credit is stored in the text column, and getInt reads it as a number.
            trial = cursor.getInt(0);
	    	
	    	TextView text = (TextView)findViewById(R.id.ffal);
	    	text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf")); 
	    	// The label shows the same column's raw string as the remaining credit, under a note
	    	// that the demo version is in use.
	    	text.setText("‏"+PersianReshape.reshape("شما از نسخه نمایشی استفاده می کنید"+"\n"+"‏اعتبار باقیمانده: "+cursor.getString(0)));
	    }

    }
    
    @Override
	public void onBackPressed() {  
     
		startActivity(new Intent(this, Index.class));

    }

    public void fal(View view) {
    	        
    	// A credit of 0 or less shows the dialog instead of opening Fal.
    	if(trial> 0)
    		startActivity(new Intent(this, Fal.class));
    	else {
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mainf.this);
    		alertDialog.setTitle(PersianReshape.reshape("توجه"));
   		 
            // The message says the demo credit has run out and offers the full version.
            alertDialog.setMessage("‏"+PersianReshape.reshape("اعتبار نسخه نمایشی به اتمام رسیده است. در صورت تمایل نسخه کامل برنامه را خریداری کنید"));
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The "Buy" button opens Shop; the "OK" button above only dismisses.
            alertDialog.setNegativeButton(PersianReshape.reshape("خرید") ,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent(Mainf.this, Shop.class);
       	        	startActivity(intent);
                }
            });

            alertDialog.show();
    		
    	}

	}

}
