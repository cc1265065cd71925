/*
 * Tests the fortune screen, its interpretation, favourite and share buttons, the trial credit kept
 * in the database, and the download and playback of a recording. The download tests point the
 * JVM-wide proxy properties at this machine, either at a local HttpServer or at a closed port, and
 * the after method undoes both.
 */
package ir.elsalix.hafez;

import static ir.elsalix.hafez.Screens.click;
import static ir.elsalix.hafez.Screens.follow;
import static ir.elsalix.hafez.Screens.open;
import static ir.elsalix.hafez.Screens.press;
import static ir.elsalix.hafez.Screens.query;
import static ir.elsalix.hafez.Screens.started;
import static ir.elsalix.hafez.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/** Mainf, Fal with its interpretation, the trial credit, and the recitation. */
@RunWith(RobolectricTestRunner.class)
public class FalTest {

	/** The byte size of every recording in table mp3. */
	static final int SIZE = 4096;

	/**
	 * Set only by the download test; the after method stops it if present.
	 */
	private HttpServer server;

	/**
	 * The proxy properties are system-wide, so leaving them set would send later tests' HTTP
	 * requests to a port that is no longer served.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Sends the app's web requests through a proxy on this machine at the given port. */
	static void proxy(int port) {
		// Through a proxy the request line carries the full URL, which is why the server records
		// an absolute address.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * Registers the file with ShadowMediaPlayer as a 60000 ms recording with no preparation delay,
	 * so the shadow player can prepare and play it; returns the path the app is expected to save
	 * to.
	 */
	static File recording(Fal fal) {
		File file = new File(Environment.getExternalStorageDirectory(), "hafez/ghazal" + fal.code + ".mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fal, Uri.fromFile(file)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return file;
	}

	/** Lets the download thread run, handling what it hands to the main thread, until it says how it went. */
	static void waitFor(Fal fal) throws InterruptedException {
		// Returns at the first toast or after 200 rounds of 50 ms, about ten seconds, without
		// failing; the assertions after it decide. A toast shown earlier in the test would end it
		// at once.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			Screens.idle();
		}
	}

	@Test
	public void mainfShowsTheCreditAndOpensFal() {
		Index index = open(Index.class);
		press(index, "فال حافظ");
		Mainf mainf = follow(index, Mainf.class);
		assertEquals("‏" + PersianReshape.reshape("شما از نسخه نمایشی استفاده می کنید\n‏اعتبار باقیمانده: 10"),
				text(mainf, R.id.ffal));
		click(mainf, R.id.btn);
		started(mainf, Fal.class);
	}

	/**
	 * A fresh database gives 10 credits, stored as text in the row with id 0 of table ghazal; each
	 * opened Fal takes one, so ten opens end at 0 and the next try shows the buy dialog.
	 */
	@Test
	public void eachFalShowsARandomGhazalAndLowersTheCreditUntilTheBuyDialog() {
		for (int credit = 9; credit >= 0; credit--) {
			Fal fal = open(Fal.class);
			assertTrue(fal.code >= 1 && fal.code <= 495);
			// Codes up to 99 are wrapped in guillemets, e.g. «12», larger ones are shown bare,
			// e.g. 150.
			assertEquals(fal.code > 99 ? "" + fal.code : "«" + fal.code + "»", text(fal, R.id.num));
			assertEquals(fal.getResources().getIdentifier("gh" + fal.code, "drawable", fal.getPackageName()),
					ReadingTest.picture(fal, R.id.fal));
			assertEquals("" + credit, query("select text from ghazal where id = 0"));
		}
		Mainf mainf = open(Mainf.class);
		click(mainf, R.id.btn);
		ReadingTest.buyDialog(mainf);
	}

	@Test
	public void tabirShowsAndHidesTheInterpretation() {
		Fal fal = open(Fal.class);
		assertEquals(View.GONE, fal.findViewById(R.id.text).getVisibility());
		click(fal, R.id.tabir);
		assertEquals(View.VISIBLE, fal.findViewById(R.id.text).getVisibility());
		String tabir = query("select text from tabir where id = " + fal.code);
		assertEquals("‏معنی فال:\n‏" + PersianReshape.reshape(tabir), text(fal, R.id.text));
		click(fal, R.id.tabir);
		assertEquals(View.GONE, fal.findViewById(R.id.text).getVisibility());
		fal.onBackPressed();
		started(fal, Index.class);
	}

	@Test
	public void favAndShareFromFal() {
		Fal fal = open(Fal.class);
		click(fal, R.id.fav);
		assertEquals("1", query("select fav from ghazal where id = " + fal.code));
		assertEquals("این غزل به لیست علاقه مندی های شما اضافه شد", ShadowToast.getTextOfLatestToast());

		click(fal, R.id.share);
		String text = ReadingTest.shared(fal);
		assertTrue(text.contains("غزل شماره " + fal.code + " از دیوان حافظ \n"));
		assertTrue(text.contains("معنی فال:\n" + query("select text from tabir where id = " + fal.code)));
	}

	/**
	 * Port 0 lets the system pick a free port. The handler records each requested URI and answers
	 * with SIZE zero bytes, so the saved file's length shows the whole body was written.
	 */
	@Test
	public void soundDownloadsTheRecordingThroughTheProxyAndPlaysIt() throws Exception {
		final ArrayList<String> asked = new ArrayList<String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, SIZE);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(new byte[SIZE]);
			}
		});
		server.start();
		proxy(server.getAddress().getPort());

		Fal fal = open(Fal.class);
		File file = recording(fal);
		click(fal, R.id.sound);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(fal);

		assertEquals(View.VISIBLE, fal.findViewById(R.id.player).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Exactly one request, for the recording named by the ghazal code.
		assertEquals("[http://hafez-audio.example/app/hafez/audio/ghazal" + fal.code + ".mp3]", asked.toString());
		assertEquals(SIZE, file.length());
		click(fal, R.id.ButtonPlayStop);
		assertEquals(fal.getString(R.string.pause_str), text(fal, R.id.ButtonPlayStop));
		click(fal, R.id.ButtonPlayStop);
		assertEquals(fal.getString(R.string.play_str), text(fal, R.id.ButtonPlayStop));
	}

	/**
	 * A file of exactly SIZE bytes counts as already downloaded: no progress dialog appears, the
	 * player shows and the sound button is disabled.
	 */
	@Test
	public void aRecordingAlreadyThereWithItsSizePlaysWithoutADownload() throws Exception {
		Fal fal = open(Fal.class);
		File file = recording(fal);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[SIZE]);
		}
		click(fal, R.id.sound);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, fal.findViewById(R.id.player).getVisibility());
		assertFalse(fal.findViewById(R.id.sound).isEnabled());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		int port;
		// Binds and at once releases a free port so that nothing listens on it; the proxy
		// connection is then refused and the download fails.
		try (ServerSocket unused = new ServerSocket(0)) {
			port = unused.getLocalPort();
		}
		proxy(port);
		Fal fal = open(Fal.class);
		click(fal, R.id.sound);
		waitFor(fal);
		assertEquals(PersianReshape.reshape("خطا در دسترسی به اینترنت/مموری گوشی"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, fal.findViewById(R.id.player).getVisibility());
	}
}
