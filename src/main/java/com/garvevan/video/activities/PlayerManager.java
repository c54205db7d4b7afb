/*
 * Switches one playlist between a local ExoPlayer shown in a PlayerView and a CastPlayer driven
 * through a PlayerControlView, carrying the item, position and play state across each switch. The
 * constructor builds both players and two forms of the playlist, a Cast queue and a concatenated
 * ExoPlayer source. The factory then calls init to pick the starting player. Cast session
 * callbacks call setCurrentPlayer, which stops the old player, swaps the visible view and reloads
 * the playlist on the new player through setCurrentItem. Events from both players feed
 * updateCurrentItemIndex, which tracks the playing item and reports changes to the optional
 * listener.
 */
package com.garvevan.video.activities;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;

final class PlayerManager
        extends Player.DefaultEventListener
        implements CastPlayer.SessionAvailabilityListener {

    public interface PlayerStateChangedListener {
        void playerChanged(Player currentPlayer);
        void playerStateChanged(boolean playWhenReady, int playerState);
        void itemIndexChanged(int itemIndex);
    }

    /**
     * The constructor leaves currentPlayer null, so init runs before the manager is returned to
     * choose a player and load the playlist on it.
     */
    public static PlayerManager createPlayerManager(
            PlayerView localPlayerView,
            PlayerControlView castControlView,
            Context context,
            CastContext castContext,
            ArrayList<PlayerActivity.VideoSource> videoSources,
            DefaultTrackSelector trackSelector) {
        PlayerManager playerManager = new PlayerManager(localPlayerView, castControlView, context, castContext, videoSources, trackSelector);
        playerManager.init();
        return playerManager;
    }

    private final PlayerView localPlayerView;
    private final PlayerControlView castControlView;
    private final SimpleExoPlayer exoPlayer;
    private final CastPlayer castPlayer;
    private PlayerStateChangedListener playerStateChangedListener;
    /**
     * Window being played, or C.INDEX_UNSET while nothing is known or the player is idle or ended;
     * setCurrentPlayer uses it to resume the same item on the other player.
     */
    private int currentItemIndex;
    private Player currentPlayer;

    // Cast
    private MediaQueueItem[] mediaQueue;
    /**
     * Built once and passed to prepare again every time the local player becomes current.
     */
    private MediaSource playerMediaSource;

    private PlayerManager(
            PlayerView localPlayerView,
            PlayerControlView castControlView,
            Context context,
            CastContext castContext,
            ArrayList<PlayerActivity.VideoSource> videoSources,
            DefaultTrackSelector trackSelector) {
        this.localPlayerView = localPlayerView;
        this.castControlView = castControlView;
        // Starting unset means the first update that finds a real window reports itemIndexChanged.
        this.currentItemIndex = C.INDEX_UNSET;

        exoPlayer = ExoPlayerFactory.newSimpleInstance(
                context, new DefaultRenderersFactory(context), trackSelector, new DefaultLoadControl());
        // Both players report to this object, so events from either one reach the same callbacks;
        // updateCurrentItemIndex reads from currentPlayer, not from the sender.
        exoPlayer.addListener(this);
        localPlayerView.setPlayer(exoPlayer);

        castPlayer = new CastPlayer(castContext);
        castPlayer.addListener(this);
        castPlayer.setSessionAvailabilityListener(this);
        castControlView.setPlayer(castPlayer);

        ArrayList<MediaQueueItem> mediaItems = buildMediaQueueItem(videoSources);
        // The Cast queue and the ExoPlayer source are built from the same list in the same order,
        // one entry per source, so a window index names the same item on either player.
        mediaQueue = mediaItems.toArray(new MediaQueueItem[mediaItems.size()]);

        playerMediaSource = buildMediaSource(context, videoSources);
    }

    public void setPlayerStateChangedListener(PlayerStateChangedListener playerStateChangedListener) {
        this.playerStateChangedListener = playerStateChangedListener;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Acts on whichever player is current at the time of the call.
     */
    public void setCurrentPosition(int windowIndex, long positionMs) {
        currentPlayer.seekTo(windowIndex, positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        currentPlayer.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        currentItemIndex = C.INDEX_UNSET;
        // Clearing the session listener first means no further session callback reaches
        // setCurrentPlayer after the players are released.
        castPlayer.setSessionAvailabilityListener(null);
        castPlayer.release();
        localPlayerView.setPlayer(null);
        exoPlayer.release();
        playerStateChangedListener = null;
    }

    // Player.EventListener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playerStateChangedListener != null) {
            playerStateChangedListener.playerStateChanged(playWhenReady, playbackState);
        }
        // Runs after the listener sees the new state, so here itemIndexChanged follows
        // playerStateChanged.
        updateCurrentItemIndex();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Auto-advance and seeks to another item can come without a change of state.
        updateCurrentItemIndex();
    }

    // CastPlayer.SessionAvailabilityListener implementation

    @Override
    public void onCastSessionAvailable() {
        setCurrentPlayer(castPlayer);
    }

    @Override
    public void onCastSessionUnavailable() {
        setCurrentPlayer(exoPlayer);
    }

    // Internal methods

    private void init() {
        setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : exoPlayer);
    }

    /**
     * Idle and ended both map to C.INDEX_UNSET. For example, if item 2 finishes and the state
     * becomes ended, the index goes from 2 to unset and itemIndexChanged fires. Repeated events on
     * the same item leave the value unchanged and stay quiet.
     */
    private void updateCurrentItemIndex() {
        if (currentPlayer == null) return;
        int playbackState = currentPlayer.getPlaybackState();
        int oldItemIndex = currentItemIndex;
        currentItemIndex = playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED
                ? C.INDEX_UNSET : currentPlayer.getCurrentWindowIndex();
        if (playerStateChangedListener != null && currentItemIndex != oldItemIndex) {
            playerStateChangedListener.itemIndexChanged(currentItemIndex);
        }
    }

    private void setCurrentPlayer(Player currentPlayer) {
        // Without this guard, a repeated session callback would stop the current player and reload
        // it from scratch.
        if (this.currentPlayer == currentPlayer) {
            return;
        }

        if (currentPlayer == exoPlayer) {
            localPlayerView.setVisibility(View.VISIBLE);
            castControlView.hide();
        } else {
            localPlayerView.setVisibility(View.GONE);
            castControlView.show();
        }

        long playbackPositionMs = C.TIME_UNSET;
        int windowIndex = C.INDEX_UNSET;
        boolean playWhenReady = false;
        // When the outgoing player has ended, the defaults stay, so the new player restarts at
        // item 0, position 0, playing. The first call, from init, also has no outgoing player and
        // takes that same path.
        if (this.currentPlayer != null) {
            int playbackState = this.currentPlayer.getPlaybackState();
            if (playbackState != Player.STATE_ENDED) {
                playbackPositionMs = this.currentPlayer.getCurrentPosition();
                playWhenReady = this.currentPlayer.getPlayWhenReady();
                windowIndex = this.currentPlayer.getCurrentWindowIndex();
                // The tracked item wins over the player's own window. If the player reports window
                // 1 while the tracked item is 2, playback moves to item 2 at its default position.
                // If the tracked index is unset because the player was idle, the new player
                // restarts from item 0.
                if (windowIndex != currentItemIndex) {
                    playbackPositionMs = C.TIME_UNSET;
                    windowIndex = currentItemIndex;
                }
            }
            // The reset runs only after the position and window have been read, because it clears
            // them. It keeps the old player from playing alongside the new one.
            this.currentPlayer.stop(true);
        }
        // Assigned before setCurrentItem, because that method branches on currentPlayer.
        this.currentPlayer = currentPlayer;

        // The listener hears of the new player before the playlist is loaded on it.
        if (playerStateChangedListener != null) {
            playerStateChangedListener.playerChanged(this.currentPlayer);
        }

        // Media queue management.
        if (windowIndex != C.INDEX_UNSET) {
            setCurrentItem(windowIndex, playbackPositionMs, playWhenReady);
        }else {
            setCurrentItem(0, 0, true);
        }
    }

    /**
     * The Cast player takes the whole queue with start index and position in one call, with repeat
     * off. ExoPlayer is re-prepared with the shared source and then seeks; a position of
     * C.TIME_UNSET seeks to the item's default start. The play state is applied last, to whichever
     * player is current.
     */
    private void setCurrentItem(int itemIndex, long playbackPositionMs, boolean playWhenReady) {
        if (currentPlayer == castPlayer) {
            castPlayer.loadItems(mediaQueue, itemIndex, playbackPositionMs, Player.REPEAT_MODE_OFF);
        } else /* currentPlayer == exoPlayer */ {
            exoPlayer.prepare(playerMediaSource);
            exoPlayer.seekTo(itemIndex, playbackPositionMs);
        }
        currentPlayer.setPlayWhenReady(playWhenReady);
    }

    private static ArrayList<MediaQueueItem> buildMediaQueueItem(ArrayList<PlayerActivity.VideoSource> videoSources) {
        // One metadata object with an empty title is shared by every queue item.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "");

        ArrayList<MediaQueueItem> items = new ArrayList<>();

        for(PlayerActivity.VideoSource source : videoSources) {
            MediaInfo mediaInfo = new MediaInfo.Builder(source.uri.toString())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(metadata)
                    .build();
            items.add(new MediaQueueItem.Builder(mediaInfo).build());
        }

        return items;
    }

    private MediaSource buildMediaSource(Context context, ArrayList<PlayerActivity.VideoSource> videoSources) {
        DefaultHttpDataSourceFactory hlsDataSourceFactory = new DefaultHttpDataSourceFactory("Uscreen player");
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, "Uscreen player");

        ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
        for(PlayerActivity.VideoSource videoSource : videoSources) {
            // File URIs play through the extractor source, merged with their side-loaded
            // subtitles. Every other scheme is treated as HLS over HTTP, and its subtitles are not
            // attached.
            if (videoSource.uri.getScheme().equals("file")) {
                MediaSource videoMediaSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(videoSource.uri);

                ArrayList<MediaSource> mediaSources = new ArrayList<>(0);
                mediaSources.add(videoMediaSource);
                for (PlayerActivity.Subtitle subtitle : videoSource.subtitles) {
                    // Each subtitle is read as WebVTT and uses its locale as both the track id and
                    // the language.
                    Format subtitleFormat = Format.createTextSampleFormat(subtitle.locale,
                            MimeTypes.TEXT_VTT, Format.NO_VALUE, subtitle.locale);
                    MediaSource subtitleMediaSource = new SingleSampleMediaSource(
                            subtitle.uri, defaultDataSourceFactory, subtitleFormat,
                            C.TIME_UNSET);
                    mediaSources.add(subtitleMediaSource);
                }

                // Merging keeps a video and its subtitles as one window, so each source still
                // counts as one item in the concatenation, matching the Cast queue.
                MediaSource mergingMediaSource = new MergingMediaSource(
                        mediaSources.toArray(new MediaSource[mediaSources.size()]));
                mediaSource.addMediaSource(mergingMediaSource);
            } else {
                MediaSource hlsMediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory)
                        .createMediaSource(videoSource.uri);
                mediaSource.addMediaSource(hlsMediaSource);
            }
        }
        return mediaSource;
    }

}
