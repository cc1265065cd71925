/*
 * Shows the ghazals as a paged table, 25 rows per page over 20 pages, read from the List table of
 * the bundled database. Pages are chosen by typing a number (Enter key or search button) or by the
 * next and prv buttons, and onCreate starts at page 1. Every path goes through GetData, which sets
 * page, rebuilds the table rows and range label, switches the arrow images and writes the page
 * number back into the input. The Enter handler and next show a purchase dialog to trial users
 * past page 8. Tapping a row calls item, which opens Book for that row's ghazal id.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.adad.Adad;

public class List extends Activity {

        /**
         * Replaced with a new MyDatabase on every GetData call.
         */
        private MyDatabase db;
        ProgressDialog dialog;
        
        /**
         * Current page, 1 to 20, set only in GetData; next and prv step from it.
         */
        int page = 1;
        
        boolean mIsPremium1 = false;
    	
    	SharedPreferences preferences = null;
    	
    	final String KEY = "PERIMIUM";
    	static final String TAG = "savedPremium";
    	static final String SKU_PREMIUM = "Hafez"; 

    	private String PACKAGENAME = "";

    	

 @Override
        public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.list);
     
     preferences = this.getSharedPreferences(PACKAGENAME, 0);
	    
	    PACKAGENAME = this.getClass().getName();
        Log.e("TAG", PACKAGENAME);
        
	    mIsPremium1 = preferences.getBoolean(KEY, false);
	    if(mIsPremium1 == true)
	    	Adad.setDisabled(true);

     
     final EditText mEdit = (EditText) findViewById(R.id.input);
     
     // Touching the field clears it so a new page number can be typed; returning false lets the
     // touch go on to normal handling.
     mEdit.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
        mEdit.setText(null);
             return false;
       }
     });
     
     mEdit.setOnKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
             // validationSuccess is the last operand, so its toast appears only for an actual
             // Enter key-down, not for other keys.
             if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && validationSuccess())  {
              	 // the trial version only opens the first 8 pages
              	 if(mIsPremium1 == false && Integer.parseInt(mEdit.getText().toString()) > 8 ){
              		// For example, a trial user entering 9 sees this dialog. The message speaks of
              		// 200 ghazals, which matches 8 pages of 25.
              		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
    	                        List.this);
    				alertDialog.setTitle(PersianReshape.reshape("توجه"));
    				 
                   alertDialog.setMessage("‏"+PersianReshape.reshape("شما از نسخه آزمایشی استفاده میکنید و در این نسخه 200 غزل ابتدایی قابل استفاده می باشد. برای استفاده از همه قسمت های برنامه نسخه کامل آن را خریداری کنید"));
                   alertDialog.setIcon(R.drawable.ic_launcher);
                   alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                       }
                   });
                   alertDialog.setNegativeButton(PersianReshape.reshape("خرید") ,new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                       	Intent intent = new Intent(List.this, Shop.class);
              	        startActivity(intent);
                       }
                   });

                   alertDialog.show();
              		
              	 }else{
                  // The keyboard is hidden before the page loads so the table is not covered.
                  InputMethodManager imm = (InputMethodManager)getSystemService(
              			  INPUT_METHOD_SERVICE);
              	imm.hideSoftInputFromWindow(mEdit.getApplicationWindowToken(), 
              	        InputMethodManager.HIDE_NOT_ALWAYS);

              	EditText mEdit = (EditText) List.this.findViewById(R.id.input);
              	GetData(Integer.parseInt(mEdit.getText().toString()));
              	 }
              	 }
             // Returning false leaves the key event to the field's default handling.
             return false;
         }
     });
     
     
      ImageView mButton = (ImageView) findViewById(R.id.search);

     mButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View view) {


             if (validationSuccess()) {
              	 EditText mEdit = (EditText) findViewById(R.id.input);

               GetData(Integer.parseInt(mEdit.getText().toString()));         	   
           
             }
         }
     });
     
     // Initial page, shown before any input.
     GetData(1);

    }
 
 
 // shows page "number" of the list, 25 ghazals per page
 private void GetData(int number){
     // Recorded first, so next and prv work from this page even when the query returns no rows.
     page = number;
     db = new MyDatabase(this);
     SQLiteDatabase mydb = db.getReadableDatabase();
     
     // Selects one page of ids. For number 3 this is "id <= 75 and id > 50", that is ids 51 to 75.
     // For number 1 the lower bound is left out, giving id <= 25. Column 0 is the id and column 1
     // the summary text.
     Cursor cursor = mydb.rawQuery("select * from List where id <= "+ (25 * number) + (number > 1 ? " and id > "+(number-1)*25 : "") +" " ,null);               

     // This step has no effect on the result, since moveToFirst below puts the cursor back on the
     // first row.
     cursor.moveToNext();
     
     // When the page has no rows, the old table and label stay as they were, but the arrows and
     // input below are still updated.
     if(cursor.moveToFirst()){
     
     final TableLayout t = (TableLayout) findViewById(R.id.table);
     
     // Rows of the previous page are removed before the new ones are added.
     t.removeAllViews();
     do{
     final TableRow row=(TableRow) TableLayout.inflate(this, R.layout.item,null);
         TextView title = (TextView)row.findViewById(R.id.title);
         TextView sum= (TextView)row.findViewById(R.id.sum);
                 	
 	// The title reads "Ghazal number: " followed by the id.
 	title.setText("‏"+PersianReshape.reshape("غزل شماره: "+cursor.getString(0)));
 	sum.setText("‏"+PersianReshape.reshape(cursor.getString(1)));
 	
 	title.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"), Typeface.BOLD); 
 	sum.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"), Typeface.BOLD); 

 	
 	// The row's view id becomes the ghazal id, which item reads back with v.getId() to know which
 	// ghazal was tapped.
 	row.setId(cursor.getInt(0));
         
     
     t.addView(row);
     
     }while(cursor.moveToNext()); 
    
     t.requestLayout();
     
 	TextView text = (TextView)findViewById(R.id.res);
 	// Range label: page 3 gives "51 to 75". Page 20 is capped to 495, giving "476 to 495" instead
 	// of 500.
 	text.setText(PersianReshape.reshape("‏غزل شماره "+ ((number-1)*25+1) +" تا "+ ((number == 20) ? 495 : number*25)));
 	text.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf")); 

}
     // The previous arrow shows its active image on every page except the first.
     if(number > 1){
         ImageView mButton = (ImageView) findViewById(R.id.prv);
         mButton.setImageResource(R.drawable.prv);
      }
      else{
         ImageView mButton = (ImageView) findViewById(R.id.prv);
         mButton.setImageResource(R.drawable.prvoff);

      }
     // number > 19 means the last page, 20, where the next arrow shows its off image.
     if(number > 19){
         ImageView mButton = (ImageView) findViewById(R.id.next);
         mButton.setImageResource(R.drawable.nextoff);
      }
      else{
         ImageView mButton = (ImageView) findViewById(R.id.next);
         mButton.setImageResource(R.drawable.next);

      }
         EditText mEdit = (EditText) findViewById(R.id.input);
         // The chosen page is written back so the field always shows the page on screen.
         mEdit.setText(String.valueOf(number), TextView.BufferType.EDITABLE);

     }

 /**
  * Returns true only for input parsing to 1 to 20, the page range; otherwise it shows the same
  * styled toast as in Ghazal and returns false.
  */
 private Boolean validationSuccess() {
	 	EditText mEdit = (EditText) findViewById(R.id.input);

     Boolean validated = false;
     // The empty check comes first, so parseInt is skipped for empty text.
     if (!mEdit.getText().toString().trim().equals("") && Integer.parseInt(mEdit.getText().toString()) <= 20 && Integer.parseInt(mEdit.getText().toString()) >= 1) {
         validated = true;
     } else {

         String post = "یک عدد بین 1 تا 20 وارد کنید";

         Toast toast = Toast.makeText(List.this, post, Toast.LENGTH_LONG);
         toast.setGravity(Gravity.CENTER,
                 toast.getXOffset() / 2, toast.getYOffset() / 2);
         TextView v = new TextView(List.this);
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
 
 public void item(View v) {	
     
        // Opens Book with {ghazal id, 0}, the id coming from the row id set in GetData.
        Intent in = new Intent(List.this, Book.class);
     	 	int[] Array ={v.getId(),0};
			 	in.putExtra("message", Array);
			startActivity(in);
			 
 }
 
 public void next(View view) { 
	  
     // A trial user on page 8 gets the purchase dialog instead of page 9.
     if(mIsPremium1 == false && page == 8 ){
   		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
			alertDialog.setTitle(PersianReshape.reshape("توجه"));
			 
             alertDialog.setMessage("‏"+PersianReshape.reshape("شما از نسخه آزمایشی استفاده میکنید و در این نسخه 200 غزل ابتدایی قابل استفاده می باشد. برای استفاده از همه قسمت های برنامه نسخه کامل آن را خریداری کنید"));
             alertDialog.setIcon(R.drawable.ic_launcher);
             alertDialog.setPositiveButton(PersianReshape.reshape("خب"), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 }
             });
             alertDialog.setNegativeButton(PersianReshape.reshape("خرید") ,new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 	Intent intent = new Intent(List.this, Shop.class);
        	        startActivity(intent);
                 }
             });

             alertDialog.show();
     	
     }else{
         // Past the trial check, next does nothing on page 20.
         if(page < 20)
             GetData(page + 1);
     }

}
 
 public void prv(View view) { 
	  
        
	 // On page 1 prv does nothing.
	 if(page != 1) 
		 GetData(page - 1);

}
 
 public void back(View view) { 
	  
        
	 // Goes to Ghazal, the same target as the Back key.
	 startActivity(new Intent(this, Ghazal.class));

}
 
 @Override
	public void onBackPressed() {  
		 
		 // super.onBackPressed is not called, so this activity is not finished; Ghazal is started
		 // instead.
		 startActivity(new Intent(this, Ghazal.class));
	    }

}
