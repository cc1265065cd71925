/*
 * Shows one ghazal, chosen by the int "message" extra, and lets the user mark it as a favourite,
 * share its text and play its audio. Tapping the sound view calls player(). If the cached MP3
 * under the external "hafez" folder matches the size stored in the mp3 table, player() sets up
 * playback at once. Otherwise showProgress opens a dialog and downloadFile streams the file on a
 * worker thread, posting progress to the UI thread and calling initViews when it finishes. The
 * play button, the seek bar and a one-second Handler loop then share one MediaPlayer.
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

public class Sbook extends Activity{
	private Button buttonPlayStop;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private MyDatabase db;
	
	 SharedPreferences preferences = null;

	 private String PACKAGENAME="";
	
	// Does the user have the premium upgrade?
	final String KEY="PERIMIUM";
	/**
	 * Read from preferences under KEY in onCreate; when true, Adad.setDisabled(true) is called.
	 */
	boolean mIsPremium1=false;
	
	// SKUs for our products: the premium upgrade
		static final  String SKU_PREMIUM = "Hafez";

		static final String TAG = "savedPremium";
		
		/**
		 * Created on the main thread, so the runnables that startPlayProgressUpdater posts run
		 * there and may touch views.
		 */
		private final Handler handler = new Handler();
		
		/**
		 * Set to 1 on the first play click and not reset anywhere here. onBackPressed and share
		 * pause mediaPlayer only when it is 1, because mediaPlayer stays null until initViews
		 * runs.
		 */
		int checkmp=0;
		@Override
		public void onCreate(Bundle icicle) {
		    super.onCreate(icicle);
			setContentView(R.layout.sbook);
	
			preferences = this.getSharedPreferences(PACKAGENAME, 0);
	      	
	      	PACKAGENAME=getClass().getName(); //your current activity name.
	      	Log.e("TAG",PACKAGENAME);
	      	
	      	mIsPremium1 = preferences.getBoolean(KEY, false);
	      	
	      	if(mIsPremium1)
	      		Adad.setDisabled(true);
	      	
			// getExtras() is used directly, so the launching intent must carry extras; Search.item
			// supplies the ghazal number as "message".
			Bundle extras = getIntent().getExtras();
			  code = extras.getInt("message");
			  
			  // Derives the URL and the local file name from code: code 12 gives the audio path
			  // ending in ghazal12.mp3, and file_name ghazal12.mp3.
			  dwnload_file_path=dwnload_file_path+"ghazal"+code+".mp3";
				 
			  file_name=file_name+code+".mp3";
			 
			  
			  
				 ImageView img = (ImageView) findViewById(R.id.fal);
		    	  String pic = "gh"+code;
		    	  // Looks up a drawable such as gh12; getIdentifier returns 0 when no drawable has
		    	  // that name.
		    	  int id=getResources().getIdentifier(pic, "drawable", getPackageName());
		    	  img.setImageResource(id);
		    	  
				 TextView tf = (TextView)findViewById(R.id.num);
				 Typeface tfrban = Typeface.createFromAsset(getAssets(),"font/font.ttf");
				 tf.setTypeface(tfrban);
				 
				 // Numbers 1 and 495 mark the ends of the navigation, so their previous or next
				 // arrow is hidden.
				 if(code==1){
			    	  ImageView prv = (ImageView) findViewById(R.id.prv);
			    	  prv.setVisibility(View.GONE);
			      }
				 
			     if(code==495){
			    	  ImageView next = (ImageView) findViewById(R.id.next);
			    	  next.setVisibility(View.GONE);
			      }
			     
				 // Three-digit numbers are shown plain and smaller ones are wrapped in guillemets,
				 // so 7 shows as «7» while 120 shows as 120.
				 if(code>99)		      
				   tf.setText(Integer.toString(code));
				 else{
				   tf.setText("«"+code+"»");
				 }
				 
				 db = new MyDatabase(this);
				 SQLiteDatabase mydb = db.getReadableDatabase();
			     // The row must exist, because getInt(0) is read right after moveToNext. A fav
			     // value of 1 shows the favoff background, the same image fav() sets when it marks
			     // the ghazal.
			     Cursor res = mydb.rawQuery("select fav from ghazal where id ='"+code+"' ",null);
			     res.moveToNext();
			     if(res.getInt(0)==1){
					 findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("favoff" , "drawable", getPackageName()));
			     }
			     res.close(); db.close();
			     
				 
			     
		}
		
		@Override
		public void onBackPressed() {
		   // Guards against a null player: checkmp is 1 only after a play click, which needs
		   // initViews to have run.
		   if(checkmp==1)
		   mediaPlayer.pause();
		   finish();
		}
		
		/**
		 * Written by the download thread and read later by runnables on the UI thread;
		 * downloadFile resets downloadedSize at its start.
		 */
		int totalSize;
		int downloadedSize;

		String dwnload_file_path="http://audio.example/app/hafez/audio/";
		String file_name="ghazal";
		
		/**
		 * The ghazal number. It keys the ghazal and mp3 table queries and names the image, the URL
		 * and the local file.
		 */
		int code;
		 
		// Downloads the audio file into the "hafez" folder on external storage
		void downloadFile(){
			 // Runs on the worker thread started by player(), so every view update below goes
			 // through runOnUiThread.
			 downloadedSize = 0;
		  	 
		     try {
		      		 
		    	    
		         // A plain GET with no request body.
		         URL url = new URL(dwnload_file_path);
		         HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		         urlConnection.setRequestMethod("GET");
		         urlConnection.setDoOutput(false);
		                    
		         //connect
		         urlConnection.connect();
		                    
		         //set the path where we want to save the file
		         File root= Environment.getExternalStorageDirectory();
		      	 // Same folder that initViews and player read the file from; it is created when
		      	 // missing.
		      	 File dir=new File(root.getAbsolutePath()+"/hafez");
		      	 	if(!dir.exists()){
		      	 		dir.mkdirs();
		      	 	}
		         
		         // Any existing file of this name is overwritten from the start.
		         File outputFile = new File(dir,file_name);
		       // create a new file, to save the downloaded file
		        FileOutputStream fileOutput = new FileOutputStream(outputFile);
		                   
		        //Stream used for reading the data from the internet
		        InputStream inputStream = urlConnection.getInputStream();
		        //this is the total size of the file which we are downloading
		        totalSize = urlConnection.getContentLength();
		        
		        // getContentLength returns -1 when the server sends no length, and that value then
		        // becomes the bar maximum.
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	pb.setMax(totalSize);
		            }
		        });

		         //create a buffer...
		         byte[] buffer = new byte[1024];
		         int bufferLength = 0;
		                    
		         // read returns -1 at end of stream; a 1024-byte buffer never yields 0, so the
		         // loop ends only at end of stream or on an exception.
		         while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
		            fileOutput.write(buffer, 0, bufferLength);
		            downloadedSize += bufferLength;
		            // update the progressbar //
		            runOnUiThread(new Runnable() {
		                public void run() {
		                	// Each posted runnable reads the shared counters when it runs, so it
		                	// may show a later count than the chunk that posted it.
		                	pb.setProgress(downloadedSize);
		                    // Float division avoids integer truncation: 51200 of 204800 bytes
		                    // shows 50 KB of 200 KB and 25%.
		                    float per = ((float)downloadedSize/totalSize) * 100;
		                    cur_val.setText("حجم فایل: " + totalSize / 1024 + "KB"
								+ "\n"
								+"حجم دریافت شده: "+ downloadedSize / 1024
								+ "KB "+"\n\n" + (int)per + "%");
		                }
		            });
		         }
		         //close the output stream when complete //
		         fileOutput.close();
		         // After the last chunk, dismisses the dialog, shows a success toast, reveals the
		         // player layout and loads the new file through initViews.
		         runOnUiThread(new Runnable() {
		             public void run() {
		                 dialog.dismiss();
		                 Toast.makeText(Sbook.this,"فایل صوتی با موفقیت دریافت شد", Toast.LENGTH_LONG).show();
		         		 LinearLayout play = (LinearLayout)findViewById(R.id.player);
		         		 play.setVisibility(View.VISIBLE);
		         		 initViews();
		                                                       
		             }
		         });
		          
		      } catch (final MalformedURLException e) {
		          // Each failure type maps to its own reshaped message; showError also dismisses
		          // the progress dialog.
		          showError(PersianReshape.reshape("خطا در برقراری ارتباط با سرور"));
		          e.printStackTrace();
		      } catch (final IOException e) {
		          showError(PersianReshape.reshape("خطا در دسترسی به اینترنت"));
		          e.printStackTrace();
		      } catch (final Exception e) {
		          // Any other exception, including runtime ones, lands here without a printed
		          // stack trace.
		          showError(PersianReshape.reshape("خطا در دسترسی به مموری دستگاه شما"));
		      }
		    }
		 
		  
		 //function to show error
		 void showError(final String err){
		     // Posts to the UI thread because downloadFile calls it from the worker thread. It
		     // needs dialog to have been set by showProgress.
		     runOnUiThread(new Runnable() {
		         public void run() {
		        	 dialog.dismiss();
		        	 Toast.makeText(Sbook.this,err, Toast.LENGTH_LONG).show();
		         }
		     });
		 }
		
		 /**
		  * Set by showProgress before the download thread starts, then updated from that thread
		  * through runOnUiThread.
		  */
		 Dialog dialog;
		 ProgressBar pb;
		 TextView cur_val;
		 
		 //our progress bar settings 
		 void showProgress(String file_path){
		     // Builds a new dialog on every call and replaces the fields with its views.
		     dialog = new Dialog(Sbook.this);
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
		 
		 

		    /**
		     * Called from player() when a valid cached file exists, and from downloadFile once the
		     * file is saved.
		     */
		    private void initViews() {
		        buttonPlayStop = (Button) findViewById(R.id.ButtonPlayStop);
		        buttonPlayStop.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                buttonClick();
		            }
		        });

		        File mp3File = new File(Environment.getExternalStorageDirectory(),"hafez/"+file_name);
		        Uri mp3Uri = Uri.fromFile(mp3File);
		        // Releases the previous player before creating a new one. MediaPlayer.create
		        // returns null if the file cannot be prepared.
		        if (mediaPlayer != null) mediaPlayer.release();
		        mediaPlayer = MediaPlayer.create(this,mp3Uri);
		        
		        seekBar = (SeekBar) findViewById(R.id.SeekBar01);
				// The bar range is the track length in milliseconds, the same unit
				// getCurrentPosition and seekTo use.
				seekBar.setMax(mediaPlayer.getDuration());

				seekBar.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
								seekChange(v);
						// Returning false lets the SeekBar still handle the touch itself;
						// seekChange runs for every touch event.
						return false;
					}
				});
		       

		    }


		    // Updates the SeekBar position every second while playing.
			public void startPlayProgressUpdater() {
				// Reposts itself every 1000 ms while playing. Once playback has stopped, by pause
				// or by the end of the track, it sets the label back to play and the bar to 0.
				seekBar.setProgress(mediaPlayer.getCurrentPosition());

				if (mediaPlayer.isPlaying()) {
					Runnable notification = new Runnable() {
						public void run() {
							startPlayProgressUpdater();
						}
					};
					handler.postDelayed(notification, 1000);
				} else {
					mediaPlayer.pause();
					buttonPlayStop.setText(getString(R.string.play_str));
					// Return Progress Bar to start position.
					seekBar.setProgress(0);
				}
			}

		// When User click on Seek bar.
		private void seekChange(View v) {
			// Seeks only while playing; while paused, a touch moves the bar but not the player.
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				mediaPlayer.seekTo(sb.getProgress());
			}
		}

		// When user click on Button Play or Stop.
		private void buttonClick() {
			// The button label is the play/pause state: the play branch runs only when the text
			// equals play_str exactly.
			if (getString(R.string.play_str).equals(buttonPlayStop.getText().toString())) {
				// Event for Button Play.
				buttonPlayStop.setText(getString(R.string.pause_str));
				try {
					// checkmp is set before start, so back and share will later pause the player.
					checkmp=1;
					mediaPlayer.start();
					// Start updating the SeekBar position.
					startPlayProgressUpdater();
				} catch (IllegalStateException e) {
					mediaPlayer.pause();
				}
			} else {
				// Event for Button Stop.
				buttonPlayStop.setText(getString(R.string.play_str));
				mediaPlayer.pause();
			}
		}
		
		public void player(View v) {
			// The cached file counts as complete only if it exists and its byte length equals the
			// mp3.size value for this code. A truncated download therefore triggers a new one,
			// since length() is 0 for a missing file.
			File file = new File(Environment.getExternalStorageDirectory(),"hafez/"+file_name);
			   long fileSize = file.length();
			   db = new MyDatabase(this);
		       SQLiteDatabase mydb = db.getReadableDatabase();
		       Cursor res = mydb.rawQuery("select size from mp3 where id='"+code+"' ",null);
		       res.moveToNext();
			if (file.exists() && fileSize == res.getInt(0)){
				ImageView img = (ImageView) findViewById(R.id.sound);
				// With the sound view disabled, later taps on it no longer call player while the
				// player is shown.
				img.setEnabled(false);
				LinearLayout play = (LinearLayout)findViewById(R.id.player);
				play.setVisibility(View.VISIBLE);
				
				initViews();
				
			}else{
				showProgress(dwnload_file_path);
				// The download runs on a new thread because Android forbids network I/O on the
				// main thread.
				new Thread(new Runnable() {
		            public void run() {
		                downloadFile();
		            }
		        }).start();
		    }
		       // Runs after either branch; the worker thread does not use this cursor or the
		       // database.
		       res.close(); db.close();
		    
	   }
		
		
		/**
		 * Toggles the favourite flag: reads fav, writes the opposite value, swaps the mid
		 * background (fav when cleared, favoff when set) and shows a toast.
		 */
		public void fav(View v) {
			db = new MyDatabase(this);
			 SQLiteDatabase mydb = db.getReadableDatabase();
		     Cursor res = mydb.rawQuery("select fav from ghazal where id='"+code+"' ",null);
		     res.moveToNext();
		     SQLiteDatabase mydb2 = db.getWritableDatabase();
		     String message="";
		     if(res.getInt(0)==1){
				 findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("fav" , "drawable", getPackageName()));
			     mydb2.execSQL("update ghazal set fav = '0' where id = "+code+" " );
			     message="این غزل از لیست علاقه مندی های شما حذف شد";
			     
		     }else{
		    	 findViewById(R.id.mid).setBackgroundResource(getResources().getIdentifier("favoff" , "drawable", getPackageName()));
			     mydb2.execSQL("update ghazal set fav = '1' where id = "+code+" " );
			     message= "این غزل به لیست علاقه مندی های شما اضافه شد";
		     }
		     res.close(); db.close();
		     Toast toast=Toast.makeText(this, message, Toast.LENGTH_SHORT);
			 // Centres the toast and halves its default offsets.
			 toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);  
			 
			// Replaces the default toast view with a dark text view in the app font.
			TextView tv=new TextView(this);
			tv.setBackgroundColor(Color.DKGRAY);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(22);
			Typeface tfrban = Typeface.createFromAsset(getAssets(),"font/font.ttf");
			tv.setTypeface(tfrban);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(PersianReshape.reshape(message));
			toast.setView(tv);
			toast.show();
				 
		}
		
		
		public void share(View v){
			// Pauses playback first if it was ever started, because the chooser takes the
			// foreground.
			if(checkmp==1)
				   mediaPlayer.pause();
			db = new MyDatabase(this);
			 SQLiteDatabase mydb = db.getReadableDatabase();
		     Cursor res = mydb.rawQuery("select text from ghazal where id='"+code+"' ",null);
		     res.moveToNext();
		     
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
			// The stored text holds literal backslash-n pairs, which become a space plus a
			// newline, so "a\nb" in the database becomes "a " and "b" on separate lines.
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+" - غزل شماره "+code+" :\n"+res.getString(0).replace("\\n", " \n")+"\n\n"+getString(R.string.share2));
		     res.close(); db.close();
			startActivity(Intent.createChooser(share,getString(R.string.share)));
		}
       
		 
		
}
