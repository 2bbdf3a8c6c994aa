/*
 * Keeps a media-style notification in step with a MusicService media session and turns its button
 * presses into playback commands. The constructor gets a MediaController from the service's
 * session token and prepares one broadcast PendingIntent per button action. startNotification
 * reads the current metadata and playback state, builds the notification and puts the service in
 * the foreground under id 103. It also registers the controller callback and this receiver for the
 * button actions. The callback reposts the notification when metadata changes and follows session
 * replacement, onReceive maps each button action to a transport control, and stopNotification
 * undoes the registration and the foreground state.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver
{
    /**
     * Owning service; it supplies the session token, context, resources and the foreground
     * start/stop calls.
     */
    private MusicService mMusicService;
    private MediaControllerCompat.TransportControls mTransportControls;
    private NotificationManagerCompat mNotificationManager;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaMetadataCompat mMetadata;

    private PlaybackStateCompat mPlaybackState;

    /**
     * Set by createNotification from the current section type; picks the stop button instead of
     * pause and turns off the chronometer.
     */
    private boolean mIsLiveStream;
    private String mPlaylistId;
    /**
     * Guards registration: the callback and receiver are registered while this is true, and
     * stopNotification only tears down when it is true.
     */
    private boolean mNotificationDisplayed;
    /**
     * Section of the current track, read from metadata in createNotification and used by onReceive
     * for the stop setting.
     */
    private String mSectionId;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final int mNotificationColor;

    public MusicNotificationManager(MusicService service) throws RemoteException
    {
        mMusicService = service;
        // Runs before the notification fields are set; it only needs mMusicService, and it leaves
        // mController null if the service has no token yet.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;


        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // All five broadcasts share request code 100; their distinct action strings keep them
        // apart as separate PendingIntents, and setPackage limits delivery to this app.
        int intentFlags = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.test205.pause").setPackage(pkg), intentFlags);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.test205.play").setPackage(pkg), intentFlags);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,new
                Intent("com.obvizo.test205.stop").setPackage(pkg), intentFlags);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.test205.prev").setPackage(pkg), intentFlags);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.test205.next").setPackage(pkg), intentFlags);


        // Clears any notifications this app still has posted before this manager starts posting
        // under id 103.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId)
    {
        // Avoid showing the notification at all if the user hides the "Notification Player" option
        if(sectionId == null || playlistId == null || Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId))
        {
            return;
        }


        // Snapshot of the session's current state, so the first notification can be built before
        // any callback arrives; mController must exist, so a session token is needed by now.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        // Building also refreshes mPlaylistId, mSectionId and mIsLiveStream from the metadata, so
        // the comparison and the filter below use those fresh values.
        Notification notification = createNotification();
        // Registers again only on the first display or when the given playlist id differs from the
        // one just read from metadata; otherwise the existing registration stays.
        if(!mNotificationDisplayed || !playlistId.equals(mPlaylistId))
        {
            if (notification != null)
            {
                // Drops the earlier registration first, so each action still fires once.
                if (mNotificationDisplayed)
                {
                    mController.unregisterCallback(mCb);
                    try
                    {
                        mMusicService.unregisterReceiver(this);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // ignore if the receiver is not registered.
                    }
                }
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.test205.next");
                // Only one of stop or pause is listened for, matching the button
                // addPlayPauseAction shows for live and non-live sections.
                filter.addAction(mIsLiveStream ? "com.obvizo.test205.stop" :
                        "com.obvizo.test205.pause");
                filter.addAction("com.obvizo.test205.play");
                filter.addAction("com.obvizo.test205.prev");

                mMusicService.registerReceiver(this, filter);
            }
        }
        if (notification != null)
        {
            // Set only after a successful build, so a null notification (missing metadata or
            // state) leaves nothing displayed or registered.
            mNotificationDisplayed = true;

            mMusicService.startForegroundForMusicService(103, notification);

        }
    }

    private String createNotificationChannel(String channelId, String channelName)
    {
        // Low importance keeps the channel silent; private lockscreen visibility applies to
        // notifications on this channel by default.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Does nothing unless a notification is displayed; passes true to the foreground stop, where
     * the playback callback passes false.
     */
    public void stopNotification()
    {
        if(mNotificationDisplayed)
        {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);


            try
            {
                // Cancel and unregister share one try, so an unregistered receiver only skips the
                // unregister; cancel has already run.
                mNotificationManager.cancel(103);
                mMusicService.unregisterReceiver(this);
            }
            catch (IllegalArgumentException ex)
            {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Changes only the flag; it neither registers nor unregisters the callback and receiver.
     */
    public void setStarted(boolean isPlaying)
    {
        mNotificationDisplayed = isPlaying;
    }

    /**
     * Registered on mController while the notification is displayed; keeps mPlaybackState and
     * mMetadata current between startNotification calls.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback()
    {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            mPlaybackState = state;

            // Stopped or no state leaves the foreground with false, while the posted notification
            // is otherwise left to other calls.
            if(state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE)
            {
                mMusicService.stopForegroundForMusicService(false);
            }

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null)
            {
                // Reuses id 103, so the foreground notification is replaced in place rather than a
                // second one being added.
                mNotificationManager.notify(103, notification);
            }
        }

        @Override
        public void onSessionDestroyed()
        {
            super.onSessionDestroyed();
            try
            {
                // The service may offer a new token after the old session is gone; a
                // RemoteException here is ignored and the old controller stays.
                updateSessionToken();
            }
            catch (RemoteException e){}
        }
    };

    /**
     * Handles the playback actions broadcast by the notification buttons.
     */
    @Override
    public void onReceive(Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if(action == null)
        {
            return;
        }

        switch (action)
        {
            case "com.obvizo.test205.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.test205.play":
                // Replays the current track by its media id; nothing is sent when that id is not
                // valid.
                String playMediaId = mMetadata.getDescription().getMediaId();
                if(Utils.isStringValid(playMediaId))
                {
                    mTransportControls.playFromMediaId(playMediaId, null);
                }
                break;
            case "com.obvizo.test205.stop":
                // With the per-section setting on, stop sends the custom "ACTION_RESET" action
                // instead of a plain stop.
                if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                }
                else
                {
                    mTransportControls.stop();
                }
                break;
            case "com.obvizo.test205.prev":
                mTransportControls.skipToPrevious();
                break;
            case "com.obvizo.test205.next":
                mTransportControls.skipToNext();
                break;
            default:
                break;
        }
    }

    private void updateSessionToken() throws RemoteException
    {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // Acts on a change from no token to a token, or from one token to a different one or to
        // null; two nulls or equal tokens leave everything as is.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken)))
        {
            if (mController != null)
            {
                // Unhooks the callback from the old controller before replacing it, so it isn't
                // left registered on a stale session.
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null)
            {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // Re-registers only while displayed, which keeps this in step with
                // startNotification's registration.
                if (mNotificationDisplayed)
                {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description)
    {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // Single-top keeps the splash activity from being stacked again if it is already on top.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));

        // FLAG_UPDATE_CURRENT with the fixed request code 100 makes each build overwrite the
        // previous content intent's data.
        return PendingIntent.getActivity(mMusicService, 100, openUI, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private String createInternalLink(MediaDescriptionCompat description)
    {
        // The section id here comes from the description's media id, not the "__SECTION_ID__"
        // metadata key.
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        String internalLink = "";
        // For example, media id "s1" and item "42" give DEEP_LINKING_CUSTOM_SCHEME followed by
        // "#!section=s1&item=42"; if either is empty the link stays empty.
        if(!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId))
        {
            String scheme = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME;
            String format = "#!section=%s&item=%s";
            internalLink = String.format(scheme + format, sectionId, itemId);
        }
        return internalLink;
    }


    private Notification createNotification()
    {
        // Null means the session has not yet reported both metadata and state; callers then skip
        // posting.
        if(mMetadata == null || mPlaybackState == null)
        {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into the string "null" before the settings
        // lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        // Create the (mandatory) notification channel when running on Android Oreo.
        String channelId = "media_channel";
        // Notification channels exist only from Android O; older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            channelId = createNotificationChannel("media_channel", "gb_media_channel");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, channelId);

        MediaDescriptionCompat description = mMetadata.getDescription();

        int playPauseButtonPosition = 0;


        Bitmap bitmap;
        String largeResUri = mMetadata.getString("__LARGE_THUMBNAIL__");
        // The large thumbnail comes from AlbumArtCache; a cache miss uses the audio-track
        // drawable, and no URI uses the app icon.
        if (largeResUri != null && !largeResUri.isEmpty())
        {
            bitmap = AlbumArtCache.getInstance().getBigImage(largeResUri);
            if(bitmap == null)
            {
                bitmap = BitmapFactory.decodeResource(mMusicService.getResources(),
                        R.drawable.ic_audiotrack_white_24dp);
            }
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(mMusicService.getResources(),
                    R.drawable.icon);
        }


        // If skip to previous action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
        {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            // Tracks where play/pause lands: index 0 without a previous button, 1 with one. For
            // example, with both skip actions the list is [previous, play/pause, next] and compact
            // view shows index 1.
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(builder);

        // If skip to next action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
        {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        builder.setColorized(true);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

        mediaStyle
                .setShowActionsInCompactView(playPauseButtonPosition)  // show only play/pause in compact view.
                .setMediaSession(mSessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent());


        builder.setStyle(mediaStyle)
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(bitmap);


        // Live streams have no meaningful elapsed time, so only non-live tracks show a
        // chronometer.
        if(!mIsLiveStream)
        {
            builder.setUsesChronometer(true);
        }

        // Must come after the builder is otherwise set up, because it can override the chronometer
        // flag and sets when and ongoing.
        setNotificationPlaybackState(builder);

        return builder.build();
    }

    private PendingIntent createActionIntent()
    {
        // The cancel button sends a media-button broadcast carrying a key-down event with
        // KEYCODE_UNKNOWN to this package.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, IntentUtils.getPendingIntentFlags(0));
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder)
    {
        String label;
        int icon;
        PendingIntent intent;
        // Only STATE_PLAYING shows pause or stop; every other state, buffering included, shows
        // play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING)
        {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        }
        else
        {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder)
    {
        // Depends on mNotificationDisplayed, which startNotification sets only after building, so
        // a first build goes through this branch and calls the foreground stop.
        if(mPlaybackState == null || !mNotificationDisplayed)
        {
            // Stop the service if it's not needed
            mMusicService.stopForegroundForMusicService(false);
        }
        else
        {
            if(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                    && mPlaybackState.getPosition() >= 0)
            {
                // Backdates the start time by the playback position so the chronometer shows
                // elapsed time. For example, a position of 30000 ms sets when to 30 seconds ago,
                // and it reads 0:30.
                builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                        .setShowWhen(true);


                if(!mIsLiveStream)
                {
                    builder.setUsesChronometer(true);
                }

            }
            else
            {
                builder.setWhen(0)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }

            // Ongoing only while playing, so a paused notification can be swiped away.
            builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }
}
