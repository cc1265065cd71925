/*
 * Picks a random ghazal number from 1 to 495 when the screen is created and shows that ghazal's
 * image, number and favourite state. Every later handler uses the same number, held in the field
 * code. The button handlers show or hide the interpretation from the tabir table, flip the fav
 * column, and share the ghazal and its interpretation as plain text. player() compares the local
 * audio file with the size stored in the mp3 table. It then either starts a background download,
 * which reports progress to a dialog through runOnUiThread, or goes straight to initViews(), after
 * which the play button and seek bar drive the MediaPlayer and a Handler polls its position every
 * second.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.adad.Adad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Screen for one randomly drawn ghazal; the fal layout must supply the views fal, num, fav,
 * player, sound, text, ButtonPlayStop and SeekBar01 that the code looks up by id.
 */
public class Fal extends Activity {
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Button buttonPlayStop;
	static final String TAG = "savedPremium";
	static final String SKU_PREMIUM = "Hafez";	
	SharedPreferences preferences = null;
	private String PACKAGENAME="";
	final String KEY="PERIMIUM";
	boolean mIsPremium1=false;
	private MyDatabase db;
	/**
	 * Ghazal id for this screen, set once in onCreate and used as the row key in the ghazal, tabir
	 * and mp3 tables and in the audio file name.
	 */
	int code;
	/**
	 * Set to 1 the first time playback starts; onBackPressed pauses the player only then, since
	 * mediaPlayer stays null until initViews runs.
	 */
	int checkmp=0;
	/**
	 * 0 while the interpretation text is hidden, 1 while it is shown; tabir() flips it.
	 */
	int checktabir=0;
	/**
	 * Base address and file name prefix; onCreate appends the ghazal-specific suffix to each
	 * exactly once per activity instance.
	 */
	String dwnload_file_path="http://hafez-audio.example/app/hafez/audio/";
	String file_name="ghazal";
	/**
	 * Inclusive bounds for the random draw in onCreate.
	 */
	int min = 1;
	int max = 495;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fal);

				Random r = new Random();
				
				// nextInt(495) gives 0 to 494, so code falls in 1 to 495 inclusive.
				code = r.nextInt(max - min + 1) + min;
				// For code 42 the download address ends in ghazal42.mp3 and file_name becomes
				// ghazal42.mp3, the name later looked up under hafez/ on external storage.
				dwnload_file_path=dwnload_file_path+"ghazal"+code+".mp3";
				file_name=file_name+code+".mp3";
				
				//set image
				ImageView fal = (ImageView) findViewById(R.id.fal);
				String img="gh"+code;
				// Drawables are named gh followed by the number, e.g. gh42; getIdentifier returns
				// 0 when no such drawable exists.
				int id1 = getResources().getIdentifier(img, "drawable", getPackageName());
				fal.setImageResource(id1);
				
				//number
				TextView num = (TextView) findViewById(R.id.num);
				Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
				num.setTypeface(font1);
				// Three-digit numbers are shown bare and shorter ones are wrapped in guillemets:
				// 120 shows as 120, 7 as «7».
				if(code>99){
					num.setText(Integer.toString(code));	
				} else num.setText("«"+code+"»");
				
				db = new MyDatabase(this);
				SQLiteDatabase dbs1 = db.getReadableDatabase();
				Cursor cursor = dbs1.rawQuery("select fav from ghazal where id ='" + code +"' ", null);
				cursor.moveToNext();
				// fav is 1 for a saved ghazal, and the favoff drawable marks it as saved; fav()
				// uses the same mapping when it toggles.
				if(cursor.getInt(0)==1){
					findViewById(R.id.fav).setBackgroundResource(getResources().getIdentifier("favoff", "drawable", getPackageName()));
				}
				preferences = this.getSharedPreferences(PACKAGENAME, 0);
	    		PACKAGENAME=this.getClass().getName();
	    		Log.e("TAG",PACKAGENAME);
		        // Reads the KEY flag, defaulting to false; when it is true the Adad ad library is
		        // disabled.
		        mIsPremium1 = preferences.getBoolean(KEY, false);
		        if(mIsPremium1)
		        	Adad.setDisabled(true);
				
				cursor = dbs1.rawQuery("select text from ghazal where id='0' ", null);
				cursor.moveToNext();
				// Row id 0 holds an integer counter in its text column; each opening of this
				// screen writes it back one lower, e.g. 10 becomes 9.
				int counter=Integer.valueOf(cursor.getString(0));
				SQLiteDatabase dbs = db.getWritableDatabase();
					dbs.execSQL("update ghazal set text = '"+(--counter)+"' where id = '0'");
			}
	@Override
    public void onBackPressed() {
			// Back opens Index instead of the default behaviour, and pauses playback first if it
			// was ever started.
			if(checkmp==1) mediaPlayer.pause();
			Intent in2 = new Intent(this, Index.class);
	        startActivity(in2);
    }
	
	
	
	/**
	 * Written by the download thread and read inside runOnUiThread callbacks that update the
	 * dialog.
	 */
	int totalSize;
	int downloadedSize;

//download file	
	void downloadFile(){
	    // Runs on the worker thread started by player(); every view change is posted to the UI
	    // thread, and showProgress must already have created dialog and pb.
	    downloadedSize = 0;
	    try {
	        URL url = new URL(dwnload_file_path);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        
	        urlConnection.setDoOutput(false);
	        
	        //connect
	        urlConnection.connect();
	        
	        //set the path where we want to save the file
	        File SDCardRoot = Environment.getExternalStorageDirectory();
	        File dir = new File(SDCardRoot.getAbsolutePath()+"/hafez");
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        
	      //create a new file, to save the downloaded file    
	        File file = new File(dir, file_name);
	        
	        FileOutputStream fileOutput = new FileOutputStream(file);
	        
	        //Stream used for reading the data from the internet
	        InputStream inputStream = urlConnection.getInputStream();
	        
	        //this is the total size of the file which we are downloading
	        totalSize = urlConnection.getContentLength();
	        
	        runOnUiThread(new Runnable() {
	            public void run() {
	                pb.setMax(totalSize);
	            }
	        });
	        
	        //create a buffer...
	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;
	        
	        // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
	        // 1024 bytes.
	        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
	            fileOutput.write(buffer, 0, bufferLength);
	            downloadedSize += bufferLength;
	            // update the progressbar //
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    pb.setProgress(downloadedSize);
	                    // Percentage of bytes received: 512000 of 2048000 gives 25. Sizes are
	                    // shown in whole KB by integer division, so 2048000 bytes shows as 2000KB.
	                    float per = ((float)downloadedSize/totalSize) * 100;
	                    cur_val.setText("حجم فایل: "+totalSize/1024+"KB"+"\n"+"حجم دریافت شده: "+(downloadedSize/1024)+"KB"+" \n\n"+ (int)per + "%");
	                }
	            });
	        }
	        //close the output stream when complete //
	        fileOutput.close();
	        // After the last chunk the dialog closes, the player panel appears and initViews opens
	        // the saved file.
	        runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
					Toast.makeText(Fal.this, "فایل صوتی با موفقیت دریافت شد", Toast.LENGTH_LONG).show();
					LinearLayout player = (LinearLayout) findViewById(R.id.player);
					player.setVisibility(View.VISIBLE);
					initViews();
                }
            });
	        
	      } catch (final MalformedURLException e) {
	    	   showError(PersianReshape.reshape("خطا در برقراری ارتباط با سرور"));
	           e.printStackTrace();        
	       } catch (final IOException e) {
	    	   showError(PersianReshape.reshape("خطا در دسترسی به اینترنت/مموری گوشی"));
	           e.printStackTrace();
	       }
	       
	       catch (final Exception e) {
	    	   showError(PersianReshape.reshape("خطا در دسترسی به مموری دستگاه شما"));
	       }
		
	}

	/**
	 * Callable from the worker thread, because both the dismissal and the toast are posted to the
	 * UI thread.
	 */
	void showError(final String err){
	    runOnUiThread(new Runnable() {
	        public void run() {
	            dialog.dismiss();
	            Toast.makeText(Fal.this, err, Toast.LENGTH_LONG).show();
	        }
	    });
	}
	
	//download dialog design
	Dialog dialog;
	TextView cur_val;
	ProgressBar pb;
	/**
	 * Builds and shows the download dialog and stores its text view and progress bar in fields
	 * that downloadFile later updates from the worker thread.
	 */
	void showProgress(String file_path){
	    dialog = new Dialog(Fal.this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.myprogressdialog);
	    dialog.setTitle("دریافت فایل صوتی");
	    
	    cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);

	    cur_val.setText(PersianReshape.reshape("درحال ارتباط با سرور..."));
	    dialog.show();
	    
	        pb = (ProgressBar)dialog.findViewById(R.id.progress_bar);
	        pb.setProgress(0);
	        pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
	  
	}
	
	//Media Player
	    private final Handler handler = new Handler();

	    /**
	     * Releases any earlier MediaPlayer before creating one for the downloaded file, so
	     * repeated calls from player() or the download callback do not hold two players.
	     */
	    private void initViews() {
	    	buttonPlayStop = (Button) findViewById(R.id.ButtonPlayStop);
			buttonPlayStop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					buttonClick();
				}
			});
			
			File f=new File(Environment.getExternalStorageDirectory(),"hafez/"+file_name);
	        Uri uri=Uri.fromFile(f);
	        if (mediaPlayer != null) mediaPlayer.release();
	        mediaPlayer = MediaPlayer.create(this, uri);
			seekBar = (SeekBar) findViewById(R.id.SeekBar01);
			// The seek bar range is the track duration in milliseconds, the same unit used by
			// getCurrentPosition and seekTo.
			seekBar.setMax(mediaPlayer.getDuration());
			
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the SeekBar still handle the touch and move its thumb,
					// while seekChange jumps the player to the bar's progress.
					seekChange(v);
					return false;
				}
			});
		}

	    /**
	     * Reschedules itself every 1000 ms through handler while the track plays, so the bar
	     * follows the position; once playback stops it resets the button label to play and the bar
	     * to 0.
	     */
	    public void startPlayProgressUpdater() {

	        seekBar.setProgress(mediaPlayer.getCurrentPosition());

	        if (mediaPlayer.isPlaying()) {
	            Runnable notification = new Runnable() {
	                public void run() {
	                    startPlayProgressUpdater();
	                }
	            };
	            handler.postDelayed(notification, 1000);
	        }else{
	            mediaPlayer.pause();
	            buttonPlayStop.setText(getString(R.string.play_str));
	            
	            seekBar.setProgress(0);
	        }
	    }

		private void seekChange(View v) {
			// Seeking is ignored while the player is paused.
			if(mediaPlayer.isPlaying()){
				SeekBar sb = (SeekBar)v;
				mediaPlayer.seekTo(sb.getProgress());
			}
		}

		private void buttonClick() {
			// The play/pause state is read from the button label: if it shows play_str the player
			// starts, otherwise it pauses.
			if(getString(R.string.play_str).contentEquals(buttonPlayStop.getText())){
				buttonPlayStop.setText(getString(R.string.pause_str));
				try {
					checkmp=1;
					mediaPlayer.start();
					startPlayProgressUpdater();
				} catch (IllegalStateException e) {
					mediaPlayer.pause();
				}
			}else{
				buttonPlayStop.setText(getString(R.string.play_str));
				mediaPlayer.pause();
			}
			
		}
		
	
	public void player(View view){
		
		File f=new File(Environment.getExternalStorageDirectory(),"hafez/"+file_name);
        // length() is 0 for a missing file, so both a missing file and a partly downloaded file
        // fail the size check against the mp3 table.
        long fileSize=f.length();
		db = new MyDatabase(this);
		SQLiteDatabase	dbs1 = db.getReadableDatabase();
		Cursor cursor = dbs1.rawQuery("select size from mp3 where id='" + code +"' ", null);
		cursor.moveToNext();
		// Downloads when the file is absent or its byte count differs from the stored size;
		// otherwise it disables the sound button and opens the player at once.
		if(!f.exists() || fileSize != cursor.getInt(0)){
			
				//download the file
				showProgress(dwnload_file_path);
				new Thread(new Runnable(){
				    public void run(){
				        downloadFile();
				    }
				}).start();
				
		}else{
				ImageView imageButton = (ImageView) findViewById(R.id.sound);
				imageButton.setEnabled(false);
				LinearLayout player = (LinearLayout) findViewById(R.id.player);
				player.setVisibility(View.VISIBLE);
				initViews();
		}
		
		
	}
	
	
	/**
	 * The first call loads the interpretation for code from the tabir table and shows it, and the
	 * next call hides it; checktabir keeps the two states alternating.
	 */
	public void tabir(View view){
		
		
		if(checktabir==0){
			
			db = new MyDatabase(this);
			SQLiteDatabase dbs1 = db.getReadableDatabase();
			Cursor cursor = dbs1.rawQuery("select text from tabir where id='" + code +"' ", null);
			
			TextView txt = (TextView) findViewById(R.id.text);
		    cursor.moveToNext();
			Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
			txt.setTypeface(font1);
			txt.setText("‏معنی فال:\n‏"+PersianReshape.reshape(cursor.getString(0)));
			
			txt.setVisibility(View.VISIBLE);
			
			checktabir=1;
			
		} else {
			TextView txt = (TextView) findViewById(R.id.text);
			txt.setVisibility(View.GONE);
			checktabir=0;
		}
	}
	
	/**
	 * Flips the fav column between 1 and 0 for the current ghazal, switches the button drawable to
	 * match, and shows a centred toast whose custom TextView carries the message.
	 */
	public void fav(View view){
		
		db = new MyDatabase(this);
		SQLiteDatabase dbs1 = db.getReadableDatabase();
		
		String out="";
		Cursor cursor = dbs1.rawQuery("select fav from ghazal where id='" + code +"' ", null);
		cursor.moveToNext();
		SQLiteDatabase dbs = db.getWritableDatabase();
		if(cursor.getInt(0)==1){
			findViewById(R.id.fav).setBackgroundResource(getResources().getIdentifier("fav", "drawable", getPackageName()));
			dbs.execSQL("update ghazal set fav = '0' where id = "+code+" ");
			out="این غزل از لیست علاقه مندی های شما حذف شد";
		} else {
			findViewById(R.id.fav).setBackgroundResource(getResources().getIdentifier("favoff", "drawable", getPackageName()));
			dbs.execSQL("update ghazal set fav = '1' where id = "+code+" ");
			out="این غزل به لیست علاقه مندی های شما اضافه شد";
		}
		Toast toast = Toast.makeText(this, out, Toast.LENGTH_SHORT);
		
		// Centres the toast and halves its default offsets.
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
		TextView v = new TextView(this);
		v.setBackgroundColor(Color.DKGRAY);
		v.setTextColor(Color.WHITE);
		v.setTextSize(22);
		
		Typeface font1 = Typeface.createFromAsset(getAssets(), "font/font.ttf");
		v.setTypeface(font1);
		v.setPadding(10, 10, 10, 10);
		v.setText(PersianReshape.reshape(out));
		toast.setView(v);
		toast.show();
		
	}
	
	/**
	 * Shares the ghazal text and its interpretation as plain text through a chooser.
	 */
	public void share(View view){
		db = new MyDatabase(this);
		SQLiteDatabase	dbs1 = db.getReadableDatabase();
		
		Cursor cursor = dbs1.rawQuery("select text from ghazal where id='" + code +"' ", null);
		Cursor cursor1 = dbs1.rawQuery("select text from tabir where id='" + code +"' ", null);
		
		cursor.moveToNext();
		cursor1.moveToNext();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));

		// The stored ghazal text contains the two characters backslash and n as line markers, and
		// these are turned into real line breaks here.
		shareIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.app_name)+	" - "+getString(R.string.share1)+"\n"+
		cursor.getString(0).replace("\\n", " \n")+"\n\n"+"معنی فال:\n"+cursor1.getString(0)+"\n\n"+getString(R.string.share2));
		
	 	startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

	}

}
