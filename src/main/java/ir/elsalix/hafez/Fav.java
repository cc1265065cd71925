/*
 * Lists every ghazal whose fav column is 1 as a table row showing its running number, its id and
 * its first line, followed by a total. When no ghazal is saved it shows a message instead. Each
 * row's view id is the ghazal id, which item() passes as the message extra when opening Sbook.
 * Both the back button and the back key start Index.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.adad.Adad;

public class Fav extends Activity {

	private MyDatabase db;
	static final String TAG = "savedPremium";
	static final String SKU_PREMIUM = "Hafez";

	
	SharedPreferences preferences = null;
	private String PACKAGENAME="";
	final String KEY="PERIMIUM";
	boolean mIsPremium1=false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		
		preferences = this.getSharedPreferences(PACKAGENAME, 0);
		PACKAGENAME=this.getClass().getName();
		Log.e("TAG",PACKAGENAME);
        mIsPremium1 = preferences.getBoolean(KEY, false);
        if(mIsPremium1)
        	Adad.setDisabled(true);
		
		db = new MyDatabase(this);
		SQLiteDatabase	dbs1 = db.getReadableDatabase();
		
		Cursor cursor = dbs1.rawQuery("select * from ghazal where fav ='1' ", null);
		// moveToFirst below rewinds the cursor, so this extra step does not skip the first row.
		cursor.moveToNext();
		int count=0;
		if (cursor.moveToFirst()) {
			final TableLayout table1 = (TableLayout) findViewById(R.id.table);
			do{
			count++;
			TableRow row = (TableRow)  TableLayout.inflate(this, R.layout.item, null);
			TextView header = (TextView) row.findViewById(R.id.title);
			TextView sum = (TextView) row.findViewById(R.id.sum);
			// Splitting on the letter n cuts the stored text at its first literal backslash-n
			// marker. The backslash left at the end of x[0] is removed below, so ab\ncd yields ab.
			String[] x = cursor.getString(1).split("n");
			header.setText("‏"+PersianReshape.reshape(count+") غزل شماره: "+cursor.getString(0)));
			Typeface font2 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
			header.setTypeface(font2);
			sum.setText("‏"+PersianReshape.reshape(x[0].replace("\\", "")));
			Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
			sum.setTypeface(font1);
			// The row's view id carries the ghazal id, so item() can read it when the row is
			// tapped.
			row.setId(cursor.getInt(0));
			
			table1.addView(row);
			} while (cursor.moveToNext());
			table1.requestLayout();
			//set count
			TextView res = (TextView) findViewById(R.id.res);
			res.setText(PersianReshape.reshape("‏شما "+count+" غزل در لیست علایقتان ذخیره کرده اید"));
			Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
			res.setTypeface(font1);
			
		} else {
			TextView res = (TextView) findViewById(R.id.res);
			res.setText(PersianReshape.reshape("\n\n\n‏شما غزلی را به لیست علاقه مندی های خود اضافه نکرده اید.\n\n\n\n"));
			Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
			res.setTypeface(font1);
		}

	}
	
	public void back(View view) {
		Intent in1 = new Intent(this, Index.class);
		startActivity(in1);

	}
	
    @Override
    public void onBackPressed() {
    	Intent in1 = new Intent(this, Index.class);
		startActivity(in1);
    }

	/**
	 * Opens Sbook with the tapped row's id, which is the ghazal number set in onCreate, under the
	 * message extra.
	 */
	public void item(final View v1){
		
		Intent in2 = new Intent(this, Sbook.class);

		in2.putExtra("message", v1.getId());
		startActivity(in2);
		
		
	}


	
}
