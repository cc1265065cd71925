/*
 * Lets the user type a ghazal number and opens Book for it, with numbers above 200 shown a
 * purchase dialog instead when the premium flag is off. onCreate reads that flag from shared
 * preferences into mIsPremium1, and the search click handler checks it later. The handler runs
 * validationSuccess first, which shows a styled toast for input outside 1 to 495. A valid number
 * goes to Book as an int array extra "message" of {number, 1}. list opens List at page 1, and back
 * goes to Index.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.adad.Adad;

public class Ghazal extends Activity {
	
	/**
	 * Premium flag, read once in onCreate; while false, the click handler applies the 200-ghazal
	 * trial limit.
	 */
	boolean mIsPremium1 = false;
	
	SharedPreferences preferences = null;
	
	/**
	 * Preference key for the premium flag; Index, List and Mainf read the same key.
	 */
	final String KEY = "PERIMIUM";
	static final String TAG = "savedPremium";
	static final String SKU_PREMIUM = "Hafez"; 

	private String PACKAGENAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ghazal);

        preferences = this.getSharedPreferences(PACKAGENAME, 0);
	    
	    PACKAGENAME = this.getClass().getName();
        Log.e("TAG", PACKAGENAME);
        
	    // A missing key defaults to false, so a fresh install is treated as the trial version.
	    mIsPremium1 = preferences.getBoolean(KEY, false);
	    if(mIsPremium1 == true)
	    	Adad.setDisabled(true);

        ImageView mButton = (ImageView) findViewById(R.id.search);

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {


                // validationSuccess shows its own toast on failure, so nothing else happens here
                // when it returns false.
                if (validationSuccess()) {
               	 	EditText mEdit = (EditText) findViewById(R.id.input);
               	 	// the trial version only opens the first 200 ghazals
               	 	if(mIsPremium1 == false && Integer.parseInt(mEdit.getText().toString()) > 200 ){
               	 		// For example, input 201 without premium shows this dialog, while 200
               	 		// falls through to Book.
               	 		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
     	                        Ghazal.this);
     				alertDialog.setTitle(PersianReshape.reshape("توجه"));
     				 
                    alertDialog.setMessage("‏"+PersianReshape.reshape("شما از نسخه آزمایشی استفاده میکنید و در این نسخه 200 غزل ابتدایی قابل استفاده می باشد. برای استفاده از همه قسمت های برنامه نسخه کامل آن را خریداری کنید"));
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    // The "OK" button has an empty handler and only dismisses the dialog.
                    alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The "Buy" button opens the Shop screen.
                    alertDialog.setNegativeButton(PersianReshape.reshape("خرید") ,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	Intent intent = new Intent(Ghazal.this, Shop.class);
               	        	startActivity(intent);
                        }
                    });

                    alertDialog.show();
               	 	}else{
               	 	Intent in = new Intent(Ghazal.this, Book.class);
               	 	// List.item sends the same "message" extra with 0 as the second element
               	 	// instead of 1.
               	 	int[] Array ={Integer.parseInt(mEdit.getText().toString()),1};
    			 	in.putExtra("message", Array);
    			 	startActivity(in);
               	 	}
                }

            }

        });

    }


	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so Back does not finish this activity; it starts
		// Index instead.
		startActivity(new Intent(this, Index.class));

	}
    
    /**
     * Returns true only when the input text parses to a number from 1 to 495; otherwise it shows a
     * centered custom toast and returns false.
     */
    private Boolean validationSuccess() {
   	 	EditText mEdit = (EditText) findViewById(R.id.input);

        Boolean validated = false;
        // The empty check comes first, so short-circuit evaluation skips parseInt on empty text.
        if (!mEdit.getText().toString().trim().equals("") && Integer.parseInt(mEdit.getText().toString())<=495 && Integer.parseInt(mEdit.getText().toString())>=1)
            validated = true;
        else {

            String post = "یک عدد بین 1 تا 495 وارد کنید";

            Toast toast = Toast.makeText(Ghazal.this, post, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset() / 2, toast.getYOffset() / 2);

            // The toast uses its own view: a dark gray TextView with white 22sp text in the asset
            // font.
            TextView v = new TextView(Ghazal.this);
            v.setBackgroundColor(Color.DKGRAY);
            v.setTextColor(Color.WHITE);
            v.setTextSize(22);
           //set font
     	   	Typeface custom_font_Titr = Typeface.createFromAsset(getAssets(),
     			      "font/font.ttf");
            v.setTypeface(custom_font_Titr);
            v.setPadding(20, 15, 20, 15);
            v.setText(PersianReshape.reshape(post));
            toast.setView(v);
            toast.show();

        }

        return validated;

    }

    public void list(View view) {
    	
    	// The "page" extra is set to 1, so List starts at its first page.
    	Intent in = new Intent(Ghazal.this, List.class);
    	in.putExtra("page", 1);
    	startActivity(in);
		
	}
}
