/*
 * Drives the SearchResults screen under Robolectric against a local DreamService. Before each test
 * the service starts on a free port, and the JVM's HTTP proxy is pointed at it, so the screen's
 * SOAP calls reach it whatever URL they use. open, tap and searchFor each start a call that runs
 * off the main thread, then block in awaitLoaded until the progress dialog closes, so the
 * assertions read only finished lists, details and toasts. Lists are read back through their
 * adapters, whose rows are maps with "name" and "description" keys, and backgrounds through
 * SearchTest.resId.
 */
package com.en.sennik;

import static com.en.sennik.SearchTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import dreamservice.DreamService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 12: the results screen against the dream service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
	/**
	 * Robolectric's application context, used to resolve strings and to read the preferences that
	 * the menu writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private DreamService service;

	@Before
	public void startService() throws IOException {
		// Port 0 lets the system choose a free port, so repeated runs never collide on a fixed
		// one.
		service = new DreamService(0);
		pointAt(service.getPort());
	}

	@After
	public void stopService() {
		service.stop();
		// System properties are JVM-wide. Left set, later tests in the same JVM would send HTTP to
		// a port where nothing listens.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The app's service URL stays; the JVM's proxy setting sends its requests to this machine. */
	private static void pointAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private ActivityController<SearchResults> open(String input) throws InterruptedException {
		Intent intent = new Intent(app, SearchResults.class).putExtra("input", input);
		// setup() runs create, start and resume, so the screen has already begun its first search
		// for the input by the time this returns.
		ActivityController<SearchResults> controller = Robolectric.buildActivity(SearchResults.class, intent).setup();
		awaitLoaded();
		return controller;
	}

	/** Idles the main looper until the worker thread has dismissed the progress dialog. */
	private static void awaitLoaded() throws InterruptedException {
		// Taken before waiting: this is the dialog of the call just started, and the loop watches
		// that same instance.
		Dialog progress = ShadowDialog.getLatestDialog();
		// At most 1000 rounds of 10 ms, about 10 s. The sleep gives the worker thread time, and
		// idle() runs what it posted to the main looper, including the dismissal. Without idle(),
		// the posted dismissal would never run and the dialog would stay up.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here rather than letting later assertions read a half-loaded screen.
		assertFalse(progress.isShowing());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a HashMap row, and its "name" value is the text the list shows.
			names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	private static void tap(SearchResults activity, int position) throws InterruptedException {
		// Goes through the list's item click listener as a real tap does, so it starts the details
		// call.
		shadowOf((ListView) activity.findViewById(R.id.RESULTS)).performItemClick(position);
		awaitLoaded();
	}

	private static void searchFor(SearchResults activity, String text, boolean enter) throws InterruptedException {
		EditText box = activity.findViewById(R.id.etxtInput);
		box.setText(text);
		if (enter) {
			// Only a key-down is sent, so this path passes only if the screen searches on the
			// Enter key-down alone.
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		} else {
			activity.findViewById(R.id.btnSearch).performClick();
		}
		awaitLoaded();
	}

	private static String title(SearchResults activity) {
		return ((TextView) activity.findViewById(R.id.txvName)).getText().toString();
	}

	@Test
	public void searchListsHitsOpensASingleHitAndLeavesNoneEmpty() throws Exception {
		// "c" matches castle and cat. The service keeps entries sorted by lower-case name, which
		// gives this order.
		SearchResults several = open("c").get();
		assertEquals(Arrays.asList("castle", "cat"), names(several.findViewById(R.id.RESULTS)));

		SearchResults single = open("dog").get();
		// With exactly one hit, the screen skips the list and shows that hit's details at once.
		assertEquals(View.GONE, single.findViewById(R.id.RESULTS).getVisibility());
		assertEquals(View.VISIBLE, single.findViewById(R.id.layoutDetails).getVisibility());
		assertEquals("Dog", title(single));

		SearchResults none = open("xyz").get();
		assertEquals(0, ((ListView) none.findViewById(R.id.RESULTS)).getAdapter().getCount());
	}

	@Test
	public void tappedHitShowsItsDetailsWithoutBlankSubEntries() throws Exception {
		SearchResults activity = open("c").get();
		// The details call runs off the main thread: the tap returns with the loading dialog up.
		shadowOf((ListView) activity.findViewById(R.id.RESULTS)).performItemClick(1);
		// Checked before awaitLoaded, because the tap must return without blocking on the network.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitLoaded();
		assertEquals("Cat", title(activity));
		ListView details = activity.findViewById(R.id.SUBRESULTS);
		// The first details row is the description, labelled with R.string.desc. The sub-entries
		// follow in the service's order.
		assertEquals(Arrays.asList(app.getString(R.string.desc), "black cat", "kitten"), names(details));
		// The ';' inside the description survives, which depends on the parser not splitting
		// there.
		assertEquals("Independence and intuition; a cat may also warn of a false friend.",
				((HashMap<?, ?>) details.getAdapter().getItem(0)).get("description"));
		// The details view uses R.drawable.background, while the list uses background2, as the
		// back test shows.
		assertEquals(R.drawable.background, resId(activity.findViewById(R.id.layMain)));
	}

	@Test
	public void shortDescriptionIsLeftOut() throws Exception {
		SearchResults activity = open("owl").get();
		assertEquals("Owl", title(activity));
		// Zero rows means that owl got neither a description row nor any sub-entry rows.
		assertEquals(0, ((ListView) activity.findViewById(R.id.SUBRESULTS)).getAdapter().getCount());
	}

	@Test
	public void newSearchFromTheBoxGoesBackToTheList() throws Exception {
		SearchResults activity = open("c").get();
		tap(activity, 1);
		// A search started from the details view must return to the list. "a" has three hits.
		searchFor(activity, "a", true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RESULTS).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutDetails).getVisibility());
		assertEquals(Arrays.asList("anchor", "angel", "apple"), names(activity.findViewById(R.id.RESULTS)));

		searchFor(activity, "snake", false);
		assertEquals("Snake", title(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.RESULTS).getVisibility());

		((EditText) activity.findViewById(R.id.etxtInput)).setText(" ");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(app.getString(R.string.make_selection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backGoesFromDetailsToListThenCloses() throws Exception {
		SearchResults activity = open("c").get();
		tap(activity, 0);
		assertEquals("Castle", title(activity));
		// The on-screen back button returns from details to the list and its background without
		// closing the screen.
		activity.findViewById(R.id.ibtBack).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RESULTS).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutDetails).getVisibility());
		assertEquals(R.drawable.background2, resId(activity.findViewById(R.id.layMain)));
		assertFalse(activity.isFinishing());

		// From the list, the back key closes the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failuresWhileOnlineAndOfflineAreTold() throws Exception {
		// With the service stopped, the proxy port refuses connections, and the screen reports
		// this as a server failure.
		service.stop();
		open("c");
		assertEquals(app.getString(R.string.server_failure), ShadowToast.getTextOfLatestToast());

		// With no active network, the screen reports no connection instead.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		open("c");
		assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableReplyAndFailedEntryAreTold() throws Exception {
		// A second server answers with a well-formed envelope whose SI holds plain text instead of
		// item elements. The reply parses, but no items can be read from it.
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/service.svc", exchange -> {
			byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<R><Result><SI>unreadable</SI></Result></R></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		odd.start();
		pointAt(odd.getAddress().getPort());
		SearchResults unreadable = open("c").get();
		odd.stop(0);
		assertEquals(app.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) unreadable.findViewById(R.id.RESULTS)).getAdapter().getCount());

		// The list comes from the real service, which is then stopped before the tap, so only the
		// details call fails.
		pointAt(service.getPort());
		SearchResults activity = open("c").get();
		service.stop();
		tap(activity, 1);
		assertEquals(app.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuRedrawsWhatWasFetchedWithoutANewCall() throws Exception {
		SearchResults activity = open("c").get();
		tap(activity, 1);
		// The service is stopped before the menu is used, so any new call would fail with a toast.
		// The check below finds no toast, which proves the redraw reuses data already fetched.
		service.stop();
		ListView details = activity.findViewById(R.id.SUBRESULTS);
		Adapter shown = details.getAdapter();
		shadowOf(activity).clickMenuItem(R.id.menu_style_artistic);
		// A new adapter means the list was rebuilt for the new style, still with the same three
		// rows.
		assertNotSame(shown, details.getAdapter());
		assertEquals(3, details.getAdapter().getCount());
		assertEquals(R.drawable.background, resId(activity.findViewById(R.id.layMain)));

		activity.findViewById(R.id.ibtBack).performClick();
		ListView results = activity.findViewById(R.id.RESULTS);
		shown = results.getAdapter();
		shadowOf(activity).clickMenuItem(R.id.menu_style_classic_blue);
		assertNotSame(shown, results.getAdapter());
		assertEquals(Arrays.asList("castle", "cat"), names(results));
		assertEquals(R.drawable.background2_blue, resId(activity.findViewById(R.id.layMain)));
		assertEquals(0, ShadowToast.shownToastCount());

		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		// Rate sets the same "reviewed" flag in "PrefFile" that the review prompt in SearchTest
		// sets.
		assertTrue(app.getSharedPreferences("PrefFile", 0).getBoolean("reviewed", false));
		assertEquals("market://details?id=com.en.sennik",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_fb);
		assertEquals(app.getString(R.string.fburl), shadowOf(activity).getNextStartedActivity().getData().toString());
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		assertTrue(activity.isFinishing());
		// Exit both finishes the screen and moves the task to the back.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void adBannerFollowsTheScreen() throws Exception {
		ActivityController<SearchResults> controller = open("c");
		AdView ad = controller.get().findViewById(R.id.adView);
		// The AdView here only records loadAd, so a non-null request shows that the banner was
		// asked to load during setup.
		assertNotNull(ad.getRequest());
		assertEquals("resumed", ad.getState());
		// The banner's state must follow the screen's pause, resume and destroy calls.
		controller.pause();
		assertEquals("paused", ad.getState());
		controller.resume();
		assertEquals("resumed", ad.getState());
		controller.pause().stop().destroy();
		assertEquals("destroyed", ad.getState());
	}

	/** What the parser reads from a details reply: a nested S is one value; a ';' in text stays. */
	public static class Item {
		/**
		 * Public String fields named like the keys, which is what setField needs. There is no S
		 * field, so S is skipped.
		 */
		public String N;
		public String D;
	}

	@Test
	public void parserKeepsNestedValueWhole() throws Exception {
		Item item = new Item();
		Ksoap2ResultParser.parseBusinessObject(
				"anyType{N=cat; D=Calm; a friend; S=anyType{anyType{N=kitten; D=Care; }; }; }", item);
		assertEquals("cat", item.N);
		assertEquals("Calm; a friend", item.D);
	}
}
