/*
 * Runs a substring search over the ghazal texts and lists each match as a table row showing its
 * number and a highlighted excerpt. The term arrives in the "search" extra. Pressing Enter or the
 * search icon with at least three characters starts a new Search with the new term, so each query
 * runs in its own activity. Tapping a row calls item(), which opens Sbook for that ghazal; back
 * goes to Index.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.adad.Adad;

public class Search extends Activity{
	
	 SharedPreferences preferences = null;

	 private String PACKAGENAME="";
	
	// Does the user have the premium upgrade?
	final String KEY="PERIMIUM";
	/**
	 * Read from preferences under KEY; when true, Adad.setDisabled(true) is called.
	 */
	boolean mIsPremium1=false;
	
	// SKUs for our products: the premium upgrade
		static final  String SKU_PREMIUM = "Hafez";

		static final String TAG = "savedPremium";
	private MyDatabase db;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.search);
		
		preferences = this.getSharedPreferences(PACKAGENAME, 0);
      	
      	PACKAGENAME=getClass().getName(); //your current activity name.
      	Log.e("TAG",PACKAGENAME);
      	
      	mIsPremium1 = preferences.getBoolean(KEY, false);
      	
      	if(mIsPremium1)
      		Adad.setDisabled(true);
      	
		 Bundle extras = getIntent().getExtras();
		 // Null when the screen is opened without a term; then only the input handlers are set up.
		 // The intent itself must carry extras.
		 String srch=extras.getString("search");
		

		 final EditText mEdit = (EditText)findViewById(R.id.input);
		 mEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
	           public boolean onKey(View v, int keyCode, KeyEvent event) {
	               // Acts only on Enter's key-down, so the key-up does not launch a second search.
	               // Returning false passes the key on to the EditText.
	               if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN)
	               {
	            	   // A length above 2 means at least three characters; shorter input shows
	            	   // valid()'s toast instead.
	            	   if(mEdit.getText().length()>2){
	            		   Intent in = new Intent(Search.this, Search.class);
	                       startActivity(in.putExtra("search", mEdit.getText().toString()));
	            	   }else{
	            		   valid();
	            	   }
	                   
	               }
					return false;
	               
	           }
	       });
		 
		 final ImageView search = (ImageView) findViewById(R.id.search);
		 search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(mEdit.getText().length()>2){
					Intent in = new Intent(Search.this, Search.class);
             	    startActivity(in.putExtra("search", mEdit.getText().toString()));
				}else{
					valid();
				}
			}
		});
		 
		 if(srch!=null){
		// Maps Arabic yeh U+064A to Persian yeh U+06CC and Arabic kaf U+0643 to keheh U+06A9, and
		// drops newlines, so a term typed with Arabic letters can match Persian spellings.
		srch=srch.replace("\u064a","\u06cc").replace("\u0643", "\u06a9").replace("\n", "");
		
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}		
       db = new MyDatabase(this);
       
       SQLiteDatabase mydb = db.getReadableDatabase();
       // The bound parameter is wrapped in %, so any ghazal whose text contains the term matches.
       Cursor res = mydb.rawQuery("select * from ghazal where text like ? ",new String[]{"%"+srch+"%"});
       res.moveToNext();
       // moveToFirst rewinds past the extra moveToNext and returns false for an empty result,
       // which shows the not-found message.
       if(!res.moveToFirst()){
    	    TextView temp = (TextView)findViewById(R.id.res);
    	    temp.setText(PersianReshape.reshape("\n\u200fغزلی پیدا نشد. لطفا واژه دیگری را جستجو کنید.\n"));
    	    Typeface tfrban1 = Typeface.createFromAsset(getAssets(),"font/font.ttf");
    	    temp.setTypeface(tfrban1);
    	    
       }else{
        // i counts matches and numbers the rows from 1; after the loop it is the total.
        int i=0;
        int n;
        TableLayout t = (TableLayout)findViewById(R.id.table);
       do {
    	   i++;
   		// Splitting on the letter n breaks the text at each literal backslash-n and leaves a
   		// trailing backslash on each piece, which is stripped below.
   		String items[]=res.getString(1).split("n");		
		TableRow tr = (TableRow) TableLayout.inflate(this, R.layout.item, null);
		TextView title=(TextView)tr.findViewById(R.id.title);
		TextView sum=(TextView)tr.findViewById(R.id.sum);
		title.setText("\u200f"+PersianReshape.reshape(i+""+") غزل شماره: "+res.getString(0)));
   		Typeface tfrban = Typeface.createFromAsset(getAssets(),"font/font.ttf");
   		title.setTypeface(tfrban);
   		// The row id is the ghazal id, which item() reads back when the row is tapped.
   		tr.setId(res.getInt(0));
   		t.addView(tr);
   		
   		// The excerpt defaults to the first piece. The loop then replaces it with the last piece
   		// that contains the term, wrapped in red bold tags: for pieces A, B and C where only B and
   		// C contain the term, C is shown.
   		String mystring = items[0];
   		String frm="<font color=\"red\"><strong>"+srch+"</strong></font>";
   		mystring = mystring.replace(srch, frm);
   		for(n=0;n<items.length;n++){
   			if(items[n].indexOf(srch)>=0){
   				mystring = items[n].replace(srch, frm);
   			}
   		}
   		
   		mystring=mystring.replace("\\","");
   		// U+200F is the right-to-left mark; Html.fromHtml renders the font tags as styled spans.
   		sum.setText(Html.fromHtml("\u200f"+PersianReshape.reshape(mystring)),TextView.BufferType.SPANNABLE);
   		sum.setTypeface(Typeface.createFromAsset(getAssets(),"font/font.ttf"));
  
   		
		}while(res.moveToNext());
       t.requestLayout();
       TextView temp = (TextView)findViewById(R.id.res);
   	   temp.setText(PersianReshape.reshape("\u200fنتیجه جستجو شما "+i+" غزل می باشد."));
   	   Typeface tfrban = Typeface.createFromAsset(getAssets(),"font/font.ttf");
   	   temp.setTypeface(tfrban);
       }
       res.close(); db.close();
		 }
	}
	
	  /**
	   * Starts a new Index instead of finishing, so Index is placed on top of this activity.
	   */
	  public void back(View v){
	    	Intent intent = new Intent(Search.this, Index.class);
		    startActivity(intent);
	    }
	  @Override
	    public void onBackPressed() {
	       Intent intent = new Intent(Search.this, Index.class);
		   startActivity(intent);
	    }
		
	  	/**
	  	 * Shows a centred toast saying the term needs at least 3 letters, using a custom dark view
	  	 * in the app font.
	  	 */
	  	public void valid(){
	  	
	  		   String message="واژه شما حداقل باید شامل 3 حرف باشد";
	  	    	Toast t=Toast.makeText(this, message, Toast.LENGTH_LONG);
	  	    	t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);  
	  	    	
	  	    	TextView tv=new TextView(this);
	  	    	tv.setBackgroundColor(Color.DKGRAY);
	  	    	tv.setTextColor(Color.WHITE);
	  	    	tv.setTextSize(22);
	  	    	Typeface tfrban = Typeface.createFromAsset(getAssets(),"font/font.ttf");
	  	    	tv.setTypeface(tfrban);
	  	    	tv.setPadding(20, 15, 20, 15);
	  	    	tv.setText(PersianReshape.reshape(message));
	  	    	t.setView(tv);
	  	    	t.show(); 
	  	}
		
		/**
		 * Uses the tapped row's id, set to the ghazal number above, as Sbook's "message" extra.
		 */
		public void item(View v) {

		 	  Intent in = new Intent(this, Sbook.class);
		 	  in.putExtra("message",v.getId());
		      startActivity(in);

		    }
	
}
