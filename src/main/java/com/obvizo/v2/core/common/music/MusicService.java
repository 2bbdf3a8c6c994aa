/*
 * Started service that plays the track list of a section through one MediaPlayer and mirrors it in
 * a MediaSessionCompat. Play intents become playFromMediaId calls on the session's own controller,
 * so all playback goes through SessionCallback. Each state change then goes through setState,
 * which publishes the allowed actions and the position to the session and refreshes the
 * notification through MusicNotificationManager. The current section, its tracks from Settings and
 * the track index are shared by the callback, play and setState.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Plays the tracks of an audio section and keeps its media notification up to date.
 */
public class MusicService extends Service {

    /**
     * onStartCommand turns an intent with this action and EXTRA_SECTION_ID into a
     * play-from-media-id request.
     */
    public static final String ACTION_PLAY = "com.obvizo.v2.music.PLAY";
    public static final String EXTRA_SECTION_ID = "sectionId";
    private static final String TAG = "MusicService";

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;
    private String mSectionId;
    /**
     * Starts empty so that the length check in setState works before any section is loaded.
     */
    private JSONArray mTracks = new JSONArray();
    private int mTrackIndex;
    /**
     * Kept so that onPlayFromMediaId can tell a paused section from one it must restart.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        // The session is made active at once, so it is live before the first start command
        // arrives.
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new SessionCallback());
        mSession.setActive(true);
        mPlayer = new MediaPlayer();
        // prepareAsync in play returns at once; playback only starts, and the state only becomes
        // PLAYING, when preparation completes here.
        mPlayer.setOnPreparedListener(player -> {
            player.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        });
        try {
            // If the constructor throws RemoteException, the manager stays null and the error is
            // logged.
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            GBLog.e(TAG, "No media controller", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            // The request goes through the session controller rather than a direct call, so
            // intents and media controls share the same callback logic.
            mSession.getController().getTransportControls().playFromMediaId(intent.getStringExtra(EXTRA_SECTION_ID), null);
        }
        // The system doesn't restart the service after killing it; only a new play intent starts
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients reach playback through the session token.
        return null;
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        mSession.release();
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Exposes the session token so that controllers, such as a notification's, can attach to this
     * session.
     */
    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    /**
     * Lets outside callers put this service in the foreground with their notification.
     */
    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    /**
     * Publishes the track's metadata before loading the track. For index 2, the third JSON object
     * supplies title, subtitle, id, thumbnail and url, and optString turns any missing field into
     * an empty string.
     */
    private void play(int index) {
        JSONObject track = mTracks.optJSONObject(index);
        mTrackIndex = index;
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, track.optString("subtitle"))
                .putString("__SECTION_ID__", mSectionId)
                .putString("__PLAYLIST_ID__", mSectionId)
                .putString("__UNFORMATTED_ID__", track.optString("id"))
                .putString("__LARGE_THUMBNAIL__", track.optString("thumbnail"))
                .build());
        try {
            // Reset comes first so that a new data source can be set whatever state the player was
            // in.
            mPlayer.reset();
            mPlayer.setDataSource(track.optString("url"));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // On a bad url the IOException is logged and the playback state stays as it was.
            GBLog.e(TAG, "Cannot play " + track.optString("url"), e);
        }
    }

    /**
     * Works out the actions from the index. With 3 tracks, index 0 offers only next, index 2 only
     * previous, and index 1 both.
     */
    private void setState(int state) {
        mState = state;
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        if (mTrackIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mTrackIndex + 1 < mTracks.length()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // A stopped player reports position 0 instead of being asked; speed 1 marks playback at
        // normal rate.
        long position = state == PlaybackStateCompat.STATE_STOPPED ? 0 : mPlayer.getCurrentPosition();
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1f)
                .build());
        // The section id is passed as both arguments of the notification call.
        mNotificationManager.startNotification(mSectionId, mSectionId);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        /** Resumes the section when it is the one paused, else plays its first track. */
        @Override
        public void onPlayFromMediaId(String sectionId, Bundle extras) {
            // Resuming needs both the same section and the PAUSED state; a section that is stopped
            // or different restarts from its first track.
            if (sectionId.equals(mSectionId) && mState == PlaybackStateCompat.STATE_PAUSED) {
                mPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
                return;
            }
            JSONArray tracks = Settings.getGbsettingsSectionsTracks(sectionId);
            // A section with no tracks, or one that Settings doesn't know, is ignored, and the
            // current playback goes on.
            if (tracks != null && tracks.length() > 0) {
                if (!sectionId.equals(mSectionId)) {
                    // The notification's buttons follow the section's type: they are set up anew.
                    mNotificationManager.stopNotification();
                }
                // Assigned only after the check above, so the comparison still sees the previous
                // section.
                mSectionId = sectionId;
                mTracks = tracks;
                play(0);
            }
        }

        @Override
        public void onPause() {
            mPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onStop() {
            // A stopped player must be prepared again; onPlayFromMediaId does this through play,
            // because STOPPED is not PAUSED.
            mPlayer.stop();
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        /** ACTION_RESET stops and drops the buffered stream. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if ("ACTION_RESET".equals(action)) {
                // Unlike stop, reset drops the data source; since the state becomes STOPPED, the
                // next play restarts the section from track 0.
                mPlayer.reset();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSkipToNext() {
            // The bounds match the action flags set in setState, so a skip past either end does
            // nothing.
            if (mTrackIndex + 1 < mTracks.length()) {
                play(mTrackIndex + 1);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (mTrackIndex > 0) {
                play(mTrackIndex - 1);
            }
        }
    }
}
