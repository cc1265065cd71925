package ir.elsalix.hafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.farsitel.bazaar.billing.BazaarBilling;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do as a user would: open screens, press what they show, read what they say. */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup brings the activity to resumed and visible. idle then runs the work posted while
		// it started.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that the given one has just started, with the intent it was given. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Opens with the exact intent that was started, so its extras carry over.
		return open(screen, started(from, screen));
	}

	static Intent started(Activity from, Class<?> screen) {
		// Each call takes the next started intent off the queue, so two calls see two different
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void idle() {
		// Runs every task queued on the main thread. The helpers call it after acting so the
		// screen has caught up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the view that shows the given text. */
	static void press(Activity activity, String text) {
		// Finds the first view, depth first, whose text equals the given one exactly. Reshaped or
		// marked text does not match.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Makes the user premium the way the app does: the store says bought, and Shop stores it. */
	static void buyPremium() {
		BazaarBilling.setBoughtForTest(Shop.SKU_PREMIUM, true);
		// Opening Shop asks the store and stores the flag. The store is reset afterwards, so the
		// flag stays while later purchases start unbought.
		open(Shop.class);
		BazaarBilling.setBoughtForTest(Shop.SKU_PREMIUM, false);
	}

	static String query(String sql) {
		Cursor cursor = new MyDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		// Reads the first column of the first row as text, so the query must return a row.
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}
}
