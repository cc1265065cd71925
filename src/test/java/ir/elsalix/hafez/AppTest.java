/*
 * Drives the start, shop, biography and about screens through Robolectric and checks the letter
 * shaping the screens use. The store's answers come from the static test switch of BazaarBilling,
 * and the premium result is read back from the preferences Shop writes.
 */
package ir.elsalix.hafez;

import static ir.elsalix.hafez.Screens.click;
import static ir.elsalix.hafez.Screens.open;
import static ir.elsalix.hafez.Screens.press;
import static ir.elsalix.hafez.Screens.started;
import static ir.elsalix.hafez.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.farsitel.bazaar.billing.BazaarBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start (Index), Shop, Bio and About, and the text shaping every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The switch is static, so a purchase allowed in one test would otherwise make later tests see
	 * a premium user.
	 */
	@After
	public void storeForgetsPurchases() {
		BazaarBilling.setBoughtForTest(Shop.SKU_PREMIUM, false);
	}

	/**
	 * Uses the same preferences name and key as Shop, so a change to either there must be made
	 * here too; false when nothing was stored.
	 */
	private static boolean premiumFlag() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("", 0).getBoolean("PERIMIUM", false);
	}

	/**
	 * The arrays pair each label with the screen its press must start, so they keep one order.
	 * Each started call takes its intent off the queue, so the next one read is the back press's.
	 */
	@Test
	public void indexButtonsOpenTheirScreensAndBackGoesHome() {
		Index index = open(Index.class);
		String[] texts = { "فال حافظ", "غزلیات", "جستجو", "علاقه‌مندی‌ها", "زندگی‌نامه حافظ", "درباره ما" };
		Class<?>[] screens = { Mainf.class, Ghazal.class, Search.class, Fav.class, Bio.class, About.class };
		for (int i = 0; i < texts.length; i++) {
			press(index, texts[i]);
			started(index, screens[i]);
		}
		click(index, R.id.buy);
		started(index, Shop.class);

		index.onBackPressed();
		Intent home = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void premiumFromTheStoreHidesTheBuyButton() {
		assertEquals(View.VISIBLE, open(Index.class).findViewById(R.id.buy).getVisibility());

		Screens.buyPremium();

		assertTrue(premiumFlag());
		assertEquals(View.GONE, open(Index.class).findViewById(R.id.buy).getVisibility());
	}

	/**
	 * The first click fails at the store because the switch is off and must leave the flag false;
	 * only the second, after the switch is turned on, stores it and hides the button.
	 */
	@Test
	public void shopSaysNotBoughtAndOnlyAPurchaseThatGoesThroughStoresTheFlag() {
		Shop shop = open(Shop.class);
		assertEquals(View.GONE, shop.findViewById(R.id.screen_wait).getVisibility());
		assertEquals("‏" + PersianReshape.reshape(shop.getString(R.string.notpremium)), text(shop, R.id.text));

		click(shop, R.id.btn);
		assertEquals(PersianReshape.reshape("خرید انجام نشد"), ShadowToast.getTextOfLatestToast());
		assertFalse(premiumFlag());

		BazaarBilling.setBoughtForTest(Shop.SKU_PREMIUM, true);
		click(shop, R.id.btn);
		assertEquals("‏" + PersianReshape.reshape(shop.getString(R.string.active)), text(shop, R.id.text));
		assertEquals(View.GONE, shop.findViewById(R.id.btn).getVisibility());
		assertTrue(premiumFlag());
	}

	/**
	 * A height spec of 0 is UNSPECIFIED, so the measured height is the full wrapped height: at 100
	 * pixels the text breaks into many lines, at 100000 each paragraph fits on one.
	 */
	@Test
	public void bioAndAboutShowTheirTextsAndAboutLinksOpenTheStore() {
		Bio bio = open(Bio.class);
		View text = bio.findViewById(R.id.bio);
		assertEquals(PersianReshape.reshape(bio.getString(R.string.bio_text)), text.getContentDescription());
		// wrapped to its width: a narrower view needs more lines, so more height
		text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
		int narrow = text.getMeasuredHeight();
		text.measure(View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY), 0);
		assertTrue(narrow > text.getMeasuredHeight());

		About about = open(About.class);
		assertEquals(PersianReshape.reshape(about.getString(R.string.website2)),
				about.findViewById(R.id.website2).getContentDescription());
		click(about, R.id.tarot);
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("bazaar://details?id=ir.elsalix.tarot"), store.getData());
		assertEquals("com.farsitel.bazaar", store.getPackage());
	}

	/**
	 * In the second case beh has nothing joining before it and dal joins back, so form 2, 0xFE8F +
	 * 2 = 0xFE91; dal follows a joiner but has two forms, so form 1, 0xFEAA; the last beh follows
	 * dal, so it is isolated.
	 */
	@Test
	public void reshapeJoinsPersianLettersAndLeavesTheRest() {
		// peh, yeh, kaf: initial, medial and final forms
		assertEquals("<b>\uFB58\uFBFF\uFB8F</b>\nab 12", PersianReshape.reshape("<b>پیک</b>\nab 12"));
		// dal joins only to the letter before it: the beh after it stands alone
		assertEquals("\uFE91\uFEAA\uFE8F", PersianReshape.reshape("بدب"));
		// lam and alef make one ligature; a haraka between letters leaves them joined
		assertEquals("\uFEFB \uFE91\u064E\uFE90", PersianReshape.reshape("لا بَب"));
	}
}
