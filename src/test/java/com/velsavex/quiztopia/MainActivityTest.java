/*
 * Robolectric tests launch MainActivity through its lifecycle, take its WebView and the JavaScript
 * interface it registers as "Android", and check page loading, link routing, back navigation, the
 * bridge's reports and radio streaming. setUp registers the test stream with ShadowMediaPlayer and
 * records every shadow player in creation order, so tests can pick players by index. Radio tests
 * call the bridge, then idle the main looper so posted callbacks run before they check player
 * state and the last script run in the page.
 */
package com.velsavex.quiztopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STREAM = "http://radio.test/stream";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private AppBridge bridge;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Only STREAM gets media info, so any other URL has nothing registered;
        // radioErrorsReachPage relies on this to make playback fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo());
        // Index 0 is the first player created in a test, index 1 the next, and so on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup() runs create, start and resume, so the bridge and page are ready before each
        // test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The cast assumes the activity sets the WebView itself as its content view.
        web = (WebView) shadowOf(activity).getContentView();
        bridge = (AppBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    @Test
    public void launchShowsBundledPage() throws Exception {
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        assertEquals("file:///android_asset/app.html", shadowOf(web).getLastLoadedUrl());
        // open throws if app.html is not bundled, which fails the test.
        activity.getAssets().open("app.html").close();
    }

    @Test
    public void linksLeaveTheAppUnlessBundled() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Bundled asset URLs stay in the WebView and start no activity, while other URLs are
        // handed to an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/app.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://example.com/", it.getDataString());
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backWalksWebHistoryThenLeaves() {
        shadowOf(web).pushEntryToHistory("file:///android_asset/app.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/other.html");
        // With two history entries, the first back goes back one page and leaves none behind, so
        // the second back finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(web.canGoBack());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeReportsItself() throws Exception {
        assertEquals("pong", bridge.ping());
        JSONObject api = new JSONObject(bridge.api());
        assertEquals(35, api.getInt("sdk"));
        assertEquals("1.0", api.getString("ver"));
        assertTrue(api.getBoolean("bridge"));
    }

    @Test
    public void openBrowserStartsViewer() {
        assertTrue(bridge.openBrowser("https://example.com/"));
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://example.com/", it.getDataString());
        // A null URL returns false instead of starting anything.
        assertFalse(bridge.openBrowser(null));
    }

    @Test
    public void radioPlaysReplacesAndStops() {
        bridge.playStream(STREAM, "Test FM");
        idle();
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals("window.__onRadioPlaying&&window.__onRadioPlaying()", lastScript());

        // An empty URL creates no player and leaves the current one playing.
        bridge.playStream("", "Nothing");
        assertEquals(1, players.size());
        assertEquals(State.STARTED, players.get(0).getState());

        // Playing again releases the old player (END) before the new one starts.
        bridge.playStream(STREAM, "Test FM");
        idle();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());

        bridge.stopStream();
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void radioErrorsReachPage() {
        bridge.playStream("http://radio.test/unknown", "Nowhere");
        idle();
        assertEquals("window.__onRadioError&&window.__onRadioError()", lastScript());
        assertEquals(State.END, players.get(0).getState());

        bridge.playStream(STREAM, "Test FM");
        idle();
        // Takes the newest player, because the failed player already sits at index 0.
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        // Simulates the server dying mid-play, and the page must still get the error callback.
        playing.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle();
        assertEquals("window.__onRadioError&&window.__onRadioError()", lastScript());
        assertEquals(State.END, playing.getState());
    }

    @Test
    public void destroyReleasesStreamAndBridge() {
        bridge.playStream(STREAM, "Test FM");
        idle();
        controller.pause().stop().destroy();
        assertEquals(State.END, players.get(0).getState());
        assertNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    @Test
    public void stopDuringPlayStreamReleasesTheNewPlayer() throws Exception {
        // The array lets the listener lambda store the thread for the later join.
        Thread[] stop = new Thread[1];
        // Replaces setUp's listener. While playStream is creating its player, another thread calls
        // stopStream. The 200 ms join limit stops the create callback hanging if stopStream waits
        // on playStream, and the stop must still release the new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(shadow);
            stop[0] = new Thread(bridge::stopStream);
            stop[0].start();
            try { stop[0].join(200); } catch (InterruptedException ignored) {}
        });
        bridge.playStream(STREAM, "Test FM");
        stop[0].join();
        assertEquals(State.END, players.get(0).getState());
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        // Only the most recently evaluated script is returned, so checks see the last callback
        // alone.
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
