/*
 * Tests the launch splash (Default), the Search screen and SettingsHandler under Robolectric. The
 * state they share lives in the "PrefFile" preferences: "asked" counts launches toward the review
 * prompt, "caller" moves the point where it appears, "reviewed" stops it and "style" picks
 * drawables and fonts. launch and resId are package-level statics so that SearchResultsTest can
 * reuse them. Looper time is advanced by hand with idleFor, so the splash delay is tested without
 * real waiting.
 */
package com.en.sennik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 1 to 5: the splash, browsing, typed search, the review prompt and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PrefFile", 0);

	/** The app's start: the launcher intent that the manifest declares, resolved as Android does. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws ClassNotFoundException {
		// A local context, because the method is static.
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolved through the package manager from the manifest, so the test follows whatever
		// activity the manifest marks as launcher instead of naming a class.
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// setup() takes the activity through create, start and resume, so the splash delay is
		// already scheduled when this returns.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launcher).setup();
	}

	static int resId(View view) {
		// Robolectric records the resource id that a drawable was created from. An ImageView is
		// read by its image and any other view by its background.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
				.getCreatedFromResId();
	}

	private Search search() {
		// Opens Search directly, without the splash.
		return Robolectric.buildActivity(Search.class).setup().get();
	}

	@Test
	public void launchShowsSplashCountsAndOpensSearch() throws Exception {
		ActivityController<Activity> splash = launch();
		Activity activity = splash.get();
		assertTrue(activity instanceof Default);
		assertEquals(R.drawable.frontpage, resId(activity.findViewById(R.id.imgLogo)));
		// One launch leaves 2 in "asked", and the rotated launch below raises it only to 4.
		assertEquals(2, prefs.getInt("asked", 0));

		// Nothing starts before the delay runs out, and 3500 ms of looper time is enough to run
		// it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(Search.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Returning to the splash after Search has opened sends the task to the back instead of
		// showing the splash again.
		splash.pause().resume();
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		// Rotated, then left, during the delay: nothing opens and no launch is counted again;
		// back on the splash, Search opens once.
		splash = launch();
		splash.recreate();
		splash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// activity is the first splash, but Robolectric keeps one started-activity queue for the
		// whole application, so this still sees any start made by the new splash.
		assertNull(shadowOf(activity).getNextStartedActivity());
		splash.start().resume();
		// This resume comes before Search has opened, so the task stays in front.
		assertFalse(shadowOf(splash.get()).isTaskMovedToBack());
		assertEquals(4, prefs.getInt("asked", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(Search.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Search starts once, not once per creation.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void splashRulesBlueFrontPageAndNoCountingOnceReviewed() throws Exception {
		// Style 4 and an earlier review: the splash uses the blue front page and stops counting.
		prefs.edit().putInt("style", 4).putBoolean("reviewed", true).commit();
		Activity activity = launch().get();
		assertEquals(R.drawable.frontpage_blue, resId(activity.findViewById(R.id.imgLogo)));
		assertEquals(0, prefs.getInt("asked", 0));
	}

	@Test
	public void tappingALetterOpensResultsForIt() {
		Search activity = search();
		ListView letters = activity.findViewById(R.id.ALPHABETH);
		// One row per letter from A to Z. Position 2 is "C", which is passed on as the input
		// extra.
		assertEquals(26, letters.getAdapter().getCount());
		shadowOf(letters).performItemClick(2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResults.class.getName(), started.getComponent().getClassName());
		assertEquals("C", started.getStringExtra("input"));
	}

	@Test
	public void typedSearchOpensResultsAndBlankShowsToast() {
		Search activity = search();
		EditText box = activity.findViewById(R.id.etxtInput);
		// Spaces alone count as blank, so the toast shows and no screen opens.
		box.setText("   ");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(app.getString(R.string.make_selection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		box.setText("snake");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("snake", shadowOf(activity).getNextStartedActivity().getStringExtra("input"));
		// The Enter key starts the search exactly once.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void reviewPromptAtThresholdOpensStoreOnOk() {
		// A count of 5 reaches the prompt's threshold here, and showing the prompt resets "asked"
		// to 0.
		prefs.edit().putInt("asked", 5).commit();
		Search activity = search();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.reviewtitle), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.reviewtext), shadowOf(dialog).getMessage());
		assertEquals(0, prefs.getInt("asked", -1));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper and must run before the preferences and
		// started intents are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("reviewed", false));
		assertEquals("market://details?id=com.en.sennik",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void reviewPromptWaitsForCallerAndNoJustCloses() {
		// With "caller" at 7 the prompt waits: at 6 nothing shows, at 7 it shows.
		prefs.edit().putInt("asked", 6).putInt("caller", 7).commit();
		search();
		// This holds only because no dialog was shown earlier in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putInt("asked", 7).commit();
		Search activity = search();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No leaves "reviewed" false and opens nothing, so the prompt can come again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(prefs.getBoolean("reviewed", false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuOpensOnFocusAndItsItemsWork() {
		ActivityController<Search> controller = Robolectric.buildActivity(Search.class).setup();
		Search activity = controller.get();
		assertFalse(optionsPanelOpen(activity));
		// The options panel opens only once the window gains focus.
		controller.windowFocusChanged(true);
		assertTrue(optionsPanelOpen(activity));

		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertTrue(prefs.getBoolean("reviewed", false));
		assertEquals("market://details?id=com.en.sennik",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_fb);
		assertEquals(app.getString(R.string.fburl), shadowOf(activity).getNextStartedActivity().getData().toString());

		LinearLayout main = activity.findViewById(R.id.layMain);
		shadowOf(activity).clickMenuItem(R.id.menu_style_artistic_blue);
		// Artistic blue is stored as style 3 and takes effect on the open screen at once, for both
		// the background and the letter font.
		assertEquals(3, prefs.getInt("style", 0));
		assertEquals(R.drawable.background2_blue, resId(main));
		assertNotEquals(Typeface.DEFAULT, firstLetter(activity).getTypeface());
		shadowOf(activity).clickMenuItem(R.id.menu_style_classic);
		assertEquals(R.drawable.background2, resId(main));
		// Classic returns to background2 and the default typeface.
		assertEquals(Typeface.DEFAULT, firstLetter(activity).getTypeface());

		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		assertTrue(activity.isFinishing());
	}

	/** Whether the window shows its options panel (the platform keeps no public flag for it). */
	static boolean optionsPanelOpen(Activity activity) {
		// The options panel state is read from the window by reflection, and its isOpen field
		// tells whether the panel is up.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
		return ReflectionHelpers.<Boolean>getField(panel, "isOpen");
	}

	private static TextView firstLetter(Search activity) {
		ListView letters = activity.findViewById(R.id.ALPHABETH);
		// Builds row 0 as a fresh view. Its first child is the letter's TextView, whose typeface
		// reflects the style.
		LinearLayout row = (LinearLayout) letters.getAdapter().getView(0, null, letters);
		return (TextView) row.getChildAt(0);
	}

	@Test
	public void styleRulesPickDrawablesAndFonts() {
		// SettingsHandler is called directly with the application context, outside any screen. Its
		// boolean arguments select among the drawables and fonts asserted below.
		SettingsHandler.SetStyle(app, 3);
		assertEquals(R.drawable.frontpage_blue, SettingsHandler.GetCurrentBackground(app, true, true));
		assertEquals(R.drawable.background_blue, SettingsHandler.GetCurrentBackground(app, true, false));
		assertEquals(R.drawable.background2_blue, SettingsHandler.GetCurrentBackground(app, false, false));
		assertNotEquals(Typeface.DEFAULT, SettingsHandler.GetCurrentFont(app, true, false, false));
		// Style 2 gives the non-blue background and the default font.
		SettingsHandler.SetStyle(app, 2);
		assertEquals(R.drawable.background, SettingsHandler.GetCurrentBackground(app, true, false));
		assertEquals(Typeface.DEFAULT, SettingsHandler.GetCurrentFont(app, true, true, true));
	}
}
