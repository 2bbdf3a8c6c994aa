/*
 * Shares three static maps keyed by session token, so that a session's callback and metadata reach
 * every controller built from the same token, and the resetter empties all three between tests.
 */
package com.obvizo.v2.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media session service, which Robolectric lacks: without it a controller
 * made from a session's token gets no metadata and its transport controls never reach the
 * session's callback. These shadows (listed in robolectric.properties) join the two in process.
 */
public class MediaSessionStandIn {

    private static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();
    private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    private static final Map<MediaSession.Token, List<MediaController>> CONTROLLERS = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {

        @RealObject
        private MediaSession mSession;

        /**
         * The handler argument is ignored, unlike Android, where the callback runs on that
         * handler's thread; here each transport control calls the callback at once, on the
         * caller's thread.
         */
        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            CALLBACKS.put(mSession.getSessionToken(), callback);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            METADATA.put(mSession.getSessionToken(), metadata);
            for (MediaController controller : CONTROLLERS.getOrDefault(mSession.getSessionToken(), List.of())) {
                ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
            }
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            CALLBACKS.clear();
            METADATA.clear();
            CONTROLLERS.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {

        @RealObject
        private MediaController mController;
        private MediaSession.Token mToken;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            mToken = token;
            CONTROLLERS.computeIfAbsent(token, key -> new ArrayList<>()).add(mController);
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return METADATA.get(mToken);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {

        @RealObject
        private MediaController.TransportControls mControls;

        private MediaSession.Callback callback() {
            MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
            return CALLBACKS.get(((Controller) Shadow.extract(controller)).mToken);
        }

        @Implementation
        protected void pause() {
            callback().onPause();
        }

        @Implementation
        protected void play() {
            callback().onPlay();
        }

        @Implementation
        protected void stop() {
            callback().onStop();
        }

        @Implementation
        protected void skipToNext() {
            callback().onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            callback().onSkipToPrevious();
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            callback().onPlayFromMediaId(mediaId, extras);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            callback().onCustomAction(action, args);
        }
    }
}
