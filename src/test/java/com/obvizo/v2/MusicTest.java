/*
 * Robolectric tests of audio playback. play() opens a section and taps its Play button, then runs
 * MusicService by hand with the intent the fragment sent. The helpers read the posted
 * notification's title and action labels, and the media session state. Section 4 acts as a podcast
 * with episodes and section 3 as a live radio. Every test calls play() first, because mService and
 * the notification exist only after it.
 */
package com.obvizo.v2;

import static com.obvizo.v2.Screens.page;
import static com.obvizo.v2.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicNotificationManager;
import com.obvizo.v2.core.common.music.MusicPlayerFragment;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 9: playback from an audio section, its notification, its buttons and its link. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private MusicService mService;

    @Before
    public void everyTrackPlaysForAMinute() {
        // ShadowMediaPlayer needs media info for each data source it is given. This provider
        // reports 60 000 ms and no preparation delay for every source, so preparing completes at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Opens the section, taps its Play button and runs the service that it starts. */
    private void play(String sectionId) {
        RootActivity root = start(null);
        root.switchMenuEntry(sectionId);
        MusicPlayerFragment page = page(root);
        ((ViewGroup) page.requireView().findViewById(R.id.navbar_content)).getChildAt(0).performClick();
        // Robolectric only records the startService intent; it does not run the service. So the
        // next line builds the service and starts it with that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create() and then onStartCommand with flags 0 and start id 1, in the order the system
        // uses. idle() then runs what the service posted to the main looper, such as the
        // notification.
        mService = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification() {
        // Gives null when no notification with id 103 is posted;
        // sectionWithoutNotificationPlayerPostsNone relies on this.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(103);
    }

    private static List<String> buttons() {
        List<String> labels = new ArrayList<>();
        for (Notification.Action action : notification().actions) {
            labels.add(action.title.toString());
        }
        return labels;
    }

    private static void press(String label) throws Exception {
        // A label missing from buttons() gives index -1, and the array access throws. idle() lets
        // the service handle the sent intent before the next check.
        notification().actions[buttons().indexOf(label)].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private int state() {
        return new MediaControllerCompat(mService, mService.getSessionToken()).getPlaybackState().getState();
    }

    @Test
    public void playingAPodcastPostsItsNotification() {
        play("4");
        assertEquals("Episode 1", title());
        assertEquals("The start", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        BitmapDrawable art = (BitmapDrawable) notification().getLargeIcon().loadDrawable(mService);
        assertEquals(0xFFF9A825, art.getBitmap().getPixel(32, 32));
        // The first episode has no Previous action.
        assertEquals(List.of("Pause", "Next"), buttons());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification's channel must exist with an importance other than NONE.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel(notification().getChannelId()).getImportance());
    }

    @Test
    public void notificationButtonsDriveThePodcast() throws Exception {
        play("4");
        // Trace: Next moves to Episode 2 and adds Previous. Pause turns the middle label into
        // Play. Play resumes the same episode. Previous returns to Episode 1 and removes Previous
        // again.
        press("Next");
        assertEquals("Episode 2", title());
        assertEquals(List.of("Previous", "Pause", "Next"), buttons());
        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(List.of("Previous", "Play", "Next"), buttons());
        press("Play");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("Episode 2", title());
        press("Previous");
        assertEquals("Episode 1", title());
        assertEquals(List.of("Pause", "Next"), buttons());
    }

    @Test
    public void switchingFromTheRadioToThePodcastRewiresTheButtons() throws Exception {
        play("3");
        // Sends a play request for section 4 straight to the running service with start id 2, as a
        // second tap would. The notification's actions must now drive the podcast.
        mService.onStartCommand(new Intent(MusicService.ACTION_PLAY).putExtra(MusicService.EXTRA_SECTION_ID, "4"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        press("Play");
        MusicNotificationManager manager = ReflectionHelpers.getField(mService, "mNotificationManager");
        // Restarting the notification for section 4 with a different second argument must keep
        // Next working, moving to Episode 2.
        manager.startNotification("4", "another playlist");
        press("Next");
        assertEquals("Episode 2", title());
    }

    @Test
    public void liveStopButtonDropsTheStream() throws Exception {
        play("3");
        // For a live section the first action carries the stop icon, even though its label is
        // still Pause.
        assertEquals(R.drawable.ic_stop_white_24dp, notification().actions[0].getIcon().getResId());
        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        MediaPlayer player = ReflectionHelpers.getField(mService, "mPlayer");
        // The shadow player is back in IDLE, so the stream was reset and not just paused.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        press("Play");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("Radio live", title());
    }

    @Test
    public void tappingTheNotificationOpensItsSection() {
        play("4");
        // The content intent opens the splash screen with a deep link naming section 4 and the
        // current item, ep1.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=4&item=ep1", open.getDataString());
        MusicPlayerFragment page = page(start(open.getDataString()));
        assertEquals("Podcast", ((TextView) page.requireView().findViewById(R.id.navbar)).getText().toString());
    }

    @Test
    public void sectionWithoutNotificationPlayerPostsNone() throws Exception {
        // Loads and caches the settings, so the static field read on the next line is not null.
        Settings.getGbsettingsSectionsIds();
        JSONObject sections = ((JSONObject) ReflectionHelpers.getStaticField(Settings.class, "sSettings")).getJSONObject("sections");
        // Edits the cached object in place. Because every getter reads it, section 4 now reports
        // disableNotificationPlayer as true.
        sections.getJSONObject("4").put("disableNotificationPlayer", true);
        try {
            play("4");
            assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
            assertNull(notification());
        } finally {
            // The settings object is static and outlives this test, so the key is removed even
            // when an assertion fails.
            sections.getJSONObject("4").remove("disableNotificationPlayer");
        }
    }
}
