/*
 * Tests reading the ghazals: opening one by number, paging through the list, moving between
 * ghazals, marking favourites, searching and sharing, and the limit that stops a free user past
 * ghazal 200. The static helpers open screens and read back the intents they start, so each
 * assertion sees what the next screen would receive.
 */
package ir.elsalix.hafez;

import static ir.elsalix.hafez.Screens.click;
import static ir.elsalix.hafez.Screens.follow;
import static ir.elsalix.hafez.Screens.open;
import static ir.elsalix.hafez.Screens.press;
import static ir.elsalix.hafez.Screens.query;
import static ir.elsalix.hafez.Screens.started;
import static ir.elsalix.hafez.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ghazal, List, Book, Sbook, Search and Fav, on the ghazals of the database. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	/**
	 * Book takes its ghazal and a back flag as an int pair in extra message; the tests show 1
	 * leading back to Ghazal and 0 to List.
	 */
	static Book book(int code, int back) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Book.class);
		intent.putExtra("message", new int[] { code, back });
		return open(Book.class, intent);
	}

	/**
	 * Asserts that Book was started next and returns the pair it was given.
	 */
	static int[] bookMessage(Activity from) {
		return started(from, Book.class).getIntArrayExtra("message");
	}

	/**
	 * Every screen tested here names its text field input.
	 */
	static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.input)).setText(text);
	}

	/** Presses and lets go of Enter in the input field, as a keyboard does. */
	static void enter(Activity activity) {
		// Both key events are sent as a keyboard sends them; the tests then check that one Enter
		// gives only one toast or one search.
		View input = activity.findViewById(R.id.input);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Screens.idle();
	}

	static int rows(Activity activity) {
		return ((TableLayout) activity.findViewById(R.id.table)).getChildCount();
	}

	/**
	 * Returns the resource id the shown drawable was created from, so a test can name the expected
	 * picture by resource.
	 */
	static int picture(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The trial dialog is showing; its buy button opens Shop. */
	static void buyDialog(Activity activity) {
		// The negative button is the buy button; it must start Shop.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		started(activity, Shop.class);
	}

	/**
	 * The share goes through a chooser wrapping the SEND intent; returns the text sent.
	 */
	static String shared(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void ghazalNumberOpensBookAndOtherNumbersGiveTheToast() {
		Index index = open(Index.class);
		press(index, "غزلیات");
		Ghazal ghazal = follow(index, Ghazal.class);
		type(ghazal, "12");
		click(ghazal, R.id.search);
		assertArrayEquals(new int[] { 12, 1 }, bookMessage(ghazal));

		// Zero, 496 and empty all fall outside 1 to 495; the toast is reset each round so the
		// check sees only this round's toast.
		for (String wrong : new String[] { "0", "496", "" }) {
			ShadowToast.reset();
			type(ghazal, wrong);
			click(ghazal, R.id.search);
			assertEquals("یک عدد بین 1 تا 495 وارد کنید", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(ghazal).getNextStartedActivity());
		}

		click(ghazal, R.id.list);
		started(ghazal, List.class);
	}

	@Test
	public void freeUserPast200GetsTheBuyDialogAndPremiumDoesNot() {
		Ghazal ghazal = open(Ghazal.class);
		// Ghazal 201 is the first one past the free limit of 200.
		type(ghazal, "201");
		click(ghazal, R.id.search);
		buyDialog(ghazal);

		Screens.buyPremium();
		ghazal = open(Ghazal.class);
		type(ghazal, "201");
		click(ghazal, R.id.search);
		assertArrayEquals(new int[] { 201, 1 }, bookMessage(ghazal));
	}

	/**
	 * Pages hold 25 ghazals: page n shows 25n − 24 to 25n, e.g. page 2 shows 26 to 50. The 495
	 * ghazals make 19 full pages and a page 20 of 20, from 476 to 495.
	 */
	@Test
	public void listPagesMoveWithTheirRangeAndArrows() {
		List list = open(List.class);
		assertEquals(25, rows(list));
		assertEquals(PersianReshape.reshape("‏غزل شماره 1 تا 25"), text(list, R.id.res));
		assertEquals(R.drawable.prvoff, picture(list, R.id.prv));

		click(list, R.id.next);
		assertEquals(PersianReshape.reshape("‏غزل شماره 26 تا 50"), text(list, R.id.res));
		assertEquals("2", text(list, R.id.input));
		assertEquals(R.drawable.prv, picture(list, R.id.prv));
		click(list, R.id.prv);
		assertEquals("1", text(list, R.id.input));

		// the search button goes to any page, the last one holding 20 ghazals
		type(list, "20");
		click(list, R.id.search);
		assertEquals(20, rows(list));
		assertEquals(PersianReshape.reshape("‏غزل شماره 476 تا 495"), text(list, R.id.res));
		assertEquals(R.drawable.nextoff, picture(list, R.id.next));

		((TableLayout) list.findViewById(R.id.table)).getChildAt(0).performClick();
		// Opening from the list passes back flag 0.
		assertArrayEquals(new int[] { 476, 0 }, bookMessage(list));
		list.back(null);
		started(list, Ghazal.class);
	}

	@Test
	public void listPageFieldChecksTheNumberAndFreeUsersStopAfterPage8() {
		List list = open(List.class);
		// Touching the page field empties it so a new number can be typed.
		list.findViewById(R.id.input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("", text(list, R.id.input));

		type(list, "21");
		enter(list);
		assertEquals("یک عدد بین 1 تا 20 وارد کنید", ShadowToast.getTextOfLatestToast());
		// One toast, though Enter was sent both down and up.
		assertEquals(1, ShadowToast.shownToastCount());

		type(list, "8");
		enter(list);
		// Page 8 ends at ghazal 200, so the next arrow asks a free user to buy.
		assertEquals(PersianReshape.reshape("‏غزل شماره 176 تا 200"), text(list, R.id.res));
		click(list, R.id.next);
		buyDialog(list);

		type(list, "9");
		enter(list);
		// Typing 9 leaves page 8 showing and the dialog open.
		assertEquals(PersianReshape.reshape("‏غزل شماره 176 تا 200"), text(list, R.id.res));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void bookShowsTheGhazalMovesToItsNeighboursAndGoesBackWhereItCameFrom() {
		// Moving keeps the back flag; the first ghazal hides previous, 495 hides next, and going
		// from 200 to 201 needs premium.
		Book book = book(12, 1);
		assertEquals("«12»", text(book, R.id.num));
		assertEquals(book.getResources().getIdentifier("gh12", "drawable", book.getPackageName()), picture(book, R.id.fal));
		click(book, R.id.next);
		assertArrayEquals(new int[] { 13, 1 }, bookMessage(book));
		click(book, R.id.prv);
		assertArrayEquals(new int[] { 11, 1 }, bookMessage(book));
		book.onBackPressed();
		started(book, Ghazal.class);

		book = book(1, 0);
		assertEquals(View.GONE, book.findViewById(R.id.prv).getVisibility());
		book.onBackPressed();
		started(book, List.class);

		book = book(200, 0);
		assertEquals("200", text(book, R.id.num));
		click(book, R.id.next);
		buyDialog(book);

		Screens.buyPremium();
		book = book(200, 0);
		click(book, R.id.next);
		assertArrayEquals(new int[] { 201, 0 }, bookMessage(book));
		assertEquals(View.GONE, book(495, 0).findViewById(R.id.next).getVisibility());
	}

	@Test
	public void favMarksAndUnmarksAndFavListsTheMarkedGhazals() {
		// A fresh database has no favourites and shows the empty message.
		Fav fav = open(Fav.class);
		assertEquals(0, rows(fav));
		assertEquals(PersianReshape.reshape("\n\n\n‏شما غزلی را به لیست علاقه مندی های خود اضافه نکرده اید.\n\n\n\n"),
				text(fav, R.id.res));

		Book book = book(12, 1);
		click(book, R.id.mid);
		assertEquals("1", query("select fav from ghazal where id = 12"));
		assertEquals("این غزل به لیست علاقه مندی های شما اضافه شد", ShadowToast.getTextOfLatestToast());
		// A marked ghazal's button shows drawable favoff, an unmarked one fav.
		assertEquals(R.drawable.favoff, shadowOf(book.findViewById(R.id.mid).getBackground()).getCreatedFromResId());

		fav = open(Fav.class);
		assertEquals(1, rows(fav));
		assertEquals(PersianReshape.reshape("‏شما 1 غزل در لیست علایقتان ذخیره کرده اید"), text(fav, R.id.res));
		View row = ((TableLayout) fav.findViewById(R.id.table)).getChildAt(0);
		row.performClick();
		Sbook sbook = follow(fav, Sbook.class);
		assertEquals("«12»", text(sbook, R.id.num));
		assertEquals(R.drawable.favoff, shadowOf(sbook.findViewById(R.id.mid).getBackground()).getCreatedFromResId());

		click(sbook, R.id.mid);
		assertEquals("0", query("select fav from ghazal where id = 12"));
		assertEquals("این غزل از لیست علاقه مندی های شما حذف شد", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.fav, shadowOf(sbook.findViewById(R.id.mid).getBackground()).getCreatedFromResId());
		assertEquals(0, rows(open(Fav.class)));
	}

	@Test
	public void searchReadsArabicLettersAsPersianAndFindsTheGhazals() {
		Index index = open(Index.class);
		press(index, "جستجو");
		Search search = follow(index, Search.class);
		// Two letters are below the minimum of three.
		type(search, "با");
		click(search, R.id.search);
		assertEquals("واژه شما حداقل باید شامل 3 حرف باشد", ShadowToast.getTextOfLatestToast());

		// Arabic yeh and kaf, as some keyboards type them
		type(search, "يكي");
		click(search, R.id.search);
		search = follow(search, Search.class);
		// The Arabic letters are read as Persian, finding five ghazals; the second row is ghazal
		// 107.
		assertEquals(5, rows(search));
		assertEquals(PersianReshape.reshape("\u200fنتیجه جستجو شما 5 غزل می باشد."), text(search, R.id.res));
		// the row shows the line that holds the word, here at its start
		assertTrue(text(search, R.id.sum).startsWith("\u200f" + PersianReshape.reshape("یکی از یاران در ")));
		((TableLayout) search.findViewById(R.id.table)).getChildAt(1).performClick();
		Sbook sbook = follow(search, Sbook.class);
		assertEquals("107", text(sbook, R.id.num));
		sbook.onBackPressed();
		assertTrue(sbook.isFinishing());

		type(search, "ناپیدا");
		enter(search);
		Intent again = started(search, Search.class);
		// The search screen starts itself again with the new word, once per Enter.
		assertNull("one Enter, one search", shadowOf(search).getNextStartedActivity());
		search = open(Search.class, again);
		assertEquals(0, rows(search));
		assertEquals(PersianReshape.reshape("\n\u200fغزلی پیدا نشد. لطفا واژه دیگری را جستجو کنید.\n"), text(search, R.id.res));
	}

	@Test
	public void shareSendsTheGhazalText() {
		Book book = book(12, 1);
		click(book, R.id.share);
		assertTrue(shared(book).contains("غزل شماره 12 از دیوان حافظ \nاین بیت دوم غزل 12 است"));

		// Sbook takes just the ghazal code as an int extra, unlike Book's pair.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sbook.class).putExtra("message", 495);
		Sbook sbook = open(Sbook.class, intent);
		assertEquals(View.GONE, sbook.findViewById(R.id.next).getVisibility());
		click(sbook, R.id.share);
		assertTrue(shared(sbook).contains("غزل شماره 495 از دیوان حافظ \n"));
	}
}
