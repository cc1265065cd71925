/*
 * Shows one numbered ghazal as an image, with a favourite toggle, sharing, previous and next
 * navigation, and a player for its recording. The launching intent supplies the number and a flag
 * that chooses where Back goes, and both values are passed on when moving to a neighbouring
 * ghazal. The audio file is checked against a size stored in the local database. If it is missing
 * or differs, it is downloaded on a worker thread while a progress dialog is updated through
 * runOnUiThread, and the player is built only afterwards. checkmp records that playback has
 * started, so the navigation handlers can pause the MediaPlayer.
 */
package ir.elsalix.hafez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

public class Book extends Activity {
	/**
	 * code is the ghazal number, kept within 1 to 495 by the hidden arrows below. A back value of
	 * 1 sends Back to Ghazal, and any other value sends it to List.
	 */
	int code, back;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Button buttonPlayStop;
	private MyDatabase db;
	SharedPreferences preferences = null;
	final String KEY = "PERIMIUM";
	boolean mIsPremium1 = false;
	static final String TAG = "savedPremium";
	private String PACKAGENAME = "";
	static final String SKU_PREMIUM = "Hafez";
	private final Handler handler = new Handler();
	/**
	 * Set to 1 the first time playback starts. Until then mediaPlayer may be null, which is why
	 * every pause call checks this flag first.
	 */
	int checkmp=0;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.book);
		preferences = getSharedPreferences(PACKAGENAME, MODE_PRIVATE);
		PACKAGENAME = getClass().getName();
		Log.e("TAG", PACKAGENAME);
		mIsPremium1 = preferences.getBoolean(KEY, false);
		if (mIsPremium1)
			Adad.setDisabled(true);
		Intent intent = getIntent();
		// The extras must hold an int array under "message" with at least two entries: the number,
		// then the back flag.
		int[] msg = intent.getExtras().getIntArray("message");
		code = msg[0];
		back = msg[1];
		// Field initializers run before onCreate, so these lines append to the base values. For
		// code 12 the URL ends in ghazal12.mp3 and the local name becomes ghazal12.mp3.
		dwnload_file_path += "ghazal" + code+".mp3";
		file_name += code+".mp3";
		
		ImageView img = (ImageView) findViewById(R.id.fal);
		// The page image is a drawable looked up by name, for example gh12 for ghazal 12.
		img.setImageResource(getResources().getIdentifier("gh" + code,
				"drawable", getPackageName()));

		TextView num = (TextView) findViewById(R.id.num);
		num.setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
		if (code == 1) {
			ImageView prv = (ImageView) findViewById(R.id.prv);
			prv.setVisibility(View.GONE);
		}
		if (code == 495) {
			ImageView next = (ImageView) findViewById(R.id.next);
			next.setVisibility(View.GONE);
		}

		// Numbers up to 99 are wrapped in guillemets: 7 shows as «7», while 150 shows as 150.
		if (code > 99)
			num.setText(Integer.toString(code));
		else
			num.setText("«" + code + "»");

		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();

		// The number is concatenated into the query. getInt is then called without checking
		// moveToNext, so exactly one row is expected.
		Cursor cursor = mydb.rawQuery("select fav from ghazal where id ='"
				+ code + "' ", null);

		cursor.moveToNext();
		// A stored 1 means favourited, shown with the favoff drawable; fav() swaps between the
		// same two drawables.
		if (cursor.getInt(0) == 1) {
			View fav = findViewById(R.id.mid);
			fav.setBackgroundResource(getResources().getIdentifier("favoff",
					"drawable", getPackageName()));
		}
		cursor.close(); db.close();

	}

	/**
	 * super is not called, so this activity is not finished; a new Ghazal or List activity is
	 * started on top of it.
	 */
	public void onBackPressed() {
		if(checkmp==1)mediaPlayer.pause();
		Intent back_intent;
		if (back == 1)
			back_intent = new Intent(this, Ghazal.class);
		else
			back_intent = new Intent(this, List.class);
		startActivity(back_intent);
	}

	ProgressBar pb;
	Dialog dialog;
	TextView cur_val;
	int downloadedSize = 0;
	int totalSize = 0;
	String dwnload_file_path = "http://audio.example/app/hafez/audio/";
	String file_name = "ghazal";

	/**
	 * Runs on the worker thread started by player() and relies on showProgress having already
	 * created dialog, pb and cur_val. Bytes are copied in 1 KB chunks to hafez/file_name under
	 * external storage.
	 */
	void downloadFile() {
		downloadedSize = 0;

		try {
			URL url = new URL(dwnload_file_path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/hafez");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File outputFile = new File(dir, file_name);
			FileOutputStream fileOutput = new FileOutputStream(outputFile);
			InputStream inputStream = urlConnection.getInputStream();
			totalSize = urlConnection.getContentLength();

			// Widgets are touched only inside runOnUiThread because this method runs off the main
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax(totalSize);
				}
			});

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				runOnUiThread(new Runnable() {
					public void run() {

						pb.setProgress(downloadedSize);
						// Each runnable reads downloadedSize when it runs, so the text may already
						// include later chunks. For example, 512000 of 1024000 bytes shows 1000KB,
						// 500KB and 50%.
						float per = ((float) downloadedSize / totalSize) * 100;
						cur_val.setText("حجم فایل: " + totalSize / 1024
								+ "KB\nحجم دریافت شده: " + downloadedSize / 1024
								+ "KB \n\n" + (int) per + "%");
					}
				});
			}
			fileOutput.close();
			// The dialog is closed, the player panel shown and the MediaPlayer built only once the
			// stream has ended and the file is closed.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					Toast.makeText(Book.this, "فایل صوتی با موفقیت دریافت شد",
							Toast.LENGTH_LONG).show();
					LinearLayout play = (LinearLayout) findViewById(R.id.player);
					play.setVisibility(View.VISIBLE);
					initViews();

				}
			});

		} catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass. Every
			// failure path closes the dialog through showError.
			showError(PersianReshape.reshape("خطا در برقراری ارتباط با سرور"));
			e.printStackTrace();
		} catch (IOException e) {
			showError(PersianReshape.reshape("خطا در دسترسی به اینترنت"));
			e.printStackTrace();
		} catch (Exception e) {
			showError(PersianReshape
					.reshape("خطا در دسترسی به مموری دستگاه شما"));
		}

	}

	/**
	 * Posts its work to the UI thread, so the download thread can call it.
	 */
	void showError(final String err) {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(Book.this, err, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Must run on the main thread before the download starts, because downloadFile's callbacks use
	 * the dialog, bar and text view created here.
	 */
	void showProgress(String file_path) {

		dialog = new Dialog(Book.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("دریافت فایل صوتی");

		cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText(PersianReshape.reshape("درحال ارتباط با سرور..."));
		dialog.show();

		pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.setProgressDrawable(getResources().getDrawable(
				R.drawable.green_progress));

	}

	/**
	 * Releases any previous MediaPlayer before creating one for the local file, so repeated calls
	 * do not leave two players. The seek bar range is the track duration in milliseconds.
	 */
	private void initViews() {
		buttonPlayStop = (Button) findViewById(R.id.ButtonPlayStop);
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick();
			}
		});
		String path = Environment.getExternalStorageDirectory() + "/hafez/"+ file_name;
		File mp3File = new File(path);
		Uri mp3Uri = Uri.fromFile(mp3File);
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(this, mp3Uri);

		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		seekBar.setMax(mediaPlayer.getDuration());
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				// Returning false lets the SeekBar still handle the touch and move its thumb.
				return false;
			}
		});

	}

	/**
	 * While playing, moves the bar to the current position and reschedules itself every 1000 ms.
	 * On the first tick after playback stops, whether paused or ended, it resets the label to play
	 * and the bar to 0, and the loop ends.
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
		} else {
			mediaPlayer.pause();
			buttonPlayStop.setText(getString(R.string.play_str));
			seekBar.setProgress(0);
		}
	}

	private void seekChange(View v) {
		// Touches while paused move the bar but not the player position.
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
		}
	}

	private void buttonClick() {
		// The button's label carries the play state: showing play_str means not playing, so a
		// click starts playback and the updater loop.
		if (getString(R.string.play_str).equals(buttonPlayStop.getText().toString())) {
			buttonPlayStop.setText(getString(R.string.pause_str));
			try {
				checkmp=1;
				mediaPlayer.start();
				startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				mediaPlayer.pause();
			}
		} else {
			buttonPlayStop.setText(getString(R.string.play_str));
			mediaPlayer.pause();
		}
	}

	public void player(View view) {
		String path = Environment.getExternalStorageDirectory() + "/hafez/"+ file_name;
		File file = new File(path);
		long l = file.length();

		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		Cursor cursor = mydb.rawQuery(
				"select size from mp3 where id='" + code + "' ", null);
		cursor.moveToNext();

		// The cached file is reused only if it exists and its length equals the size stored for
		// this number in the mp3 table. A partial file therefore triggers a fresh download, which
		// overwrites it.
		if (file.exists() && l == cursor.getInt(0)) {
			ImageView sound = (ImageView) findViewById(R.id.sound);
			sound.setEnabled(false);

			LinearLayout play = (LinearLayout) findViewById(R.id.player);
			play.setVisibility(View.VISIBLE);
			initViews();
		} else {
			showProgress(dwnload_file_path);
			// The network work goes on a new thread so the main thread can keep drawing the
			// dialog.
			new Thread(new Runnable() {
				public void run() {
					downloadFile();

				}
			}).start();

		}
		cursor.close(); db.close();
	}

	/**
	 * Toggles the stored fav value between 0 and 1 for this number, swaps the button drawable to
	 * match, and reports the change in a custom toast.
	 */
	public void fav(View view) {

		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		Cursor cursor = mydb.rawQuery(
				"select fav from ghazal where id='" + code + "' ", null);

		cursor.moveToNext();

		SQLiteDatabase mydb2 = db.getWritableDatabase();
		String m;

		if (cursor.getInt(0) == 1) {
			View fav = findViewById(R.id.mid);
			fav.setBackgroundResource(getResources().getIdentifier("fav",
					"drawable", getPackageName()));

			mydb2.execSQL("update ghazal set fav = '0' where id = " + code
					+ " ");

			m = "این غزل از لیست علاقه مندی های شما حذف شد";

		} else {
			View fav = findViewById(R.id.mid);
			fav.setBackgroundResource(getResources().getIdentifier("favoff",
					"drawable", getPackageName()));

			mydb2.execSQL("update ghazal set fav = '1' where id = " + code
					+ " ");

			m = "این غزل به لیست علاقه مندی های شما اضافه شد";

		}
		cursor.close(); db.close();
		@SuppressWarnings("deprecation")
		Toast toast = Toast.makeText(this, m, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,
				toast.getXOffset() / 2, toast.getYOffset() / 2);

		TextView textView = new TextView(this);
		textView.setBackgroundColor(Color.DKGRAY);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(22);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/font.ttf");
		textView.setTypeface(font);
		textView.setPadding(10, 10, 10, 10);

		m = PersianReshape.reshape(m);
		textView.setText(m);
		toast.setView(textView);

		toast.show();

	}

	public void share(View view) {
		if(checkmp==1)mediaPlayer.pause();
		db = new MyDatabase(this);
		SQLiteDatabase mydb = db.getReadableDatabase();
		Cursor cursor = mydb.rawQuery("select text from ghazal where id='"
				+ code + "' ", null);

		cursor.moveToNext();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// replace turns each literal backslash-n pair in the stored text into a space followed by
		// a real newline.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
				+ " - غزل شماره " + code + " :\n"
				+ cursor.getString(0).replace("\\n", " \n") + "\n\n"
				+ getString(R.string.share2));
		cursor.close(); db.close();
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	/**
	 * Starts a new Book one number lower with the same back flag, leaving the current one on the
	 * stack.
	 */
	public void prv(View view) {
		if(checkmp==1)mediaPlayer.pause();
		Intent in = new Intent(Book.this, Book.class);
		int[] msg = { code - 1, back };
		in.putExtra("message", msg);
		startActivity(in);
	}

	public void next(View view) {
		if(checkmp==1)mediaPlayer.pause();
		PACKAGENAME = getClass().getName();
		Log.e("TAG", PACKAGENAME);
		// The flag is read again on each tap, so a purchase made in the meantime takes effect.
		mIsPremium1 = preferences.getBoolean(KEY, false);

		// Without premium, next stops at 200: the dialog either just closes or opens Shop, and no
		// new Book is started.
		if (!mIsPremium1 && code == 200) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(PersianReshape.reshape("توجه"));

			alertDialog
					.setMessage("\u200f" + PersianReshape.reshape("شما از نسخه نمایشی برنامه استفاده میکنید. در این نسخه 200 غزل اول قابل رویت می باشد. برای استفاده از همه امکانات برنامه نسخه کامل آن را خریداری کنید"));

			alertDialog.setIcon(R.drawable.ic_launcher);

			alertDialog.setPositiveButton(PersianReshape.reshape("خب"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.setNegativeButton(PersianReshape.reshape("خرید"),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Book.this, Shop.class);
							startActivity(intent);
						}
					});
			alertDialog.show();

		}

		else {
			Intent in = new Intent(Book.this, Book.class);
			// From 12, for example, this opens 13 and keeps back, so Back from any page leads to
			// the same screen.
			int[] msg = { code + 1, back };
			in.putExtra("message", msg);
			startActivity(in);
		}

	}

}
