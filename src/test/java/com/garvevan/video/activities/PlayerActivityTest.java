package com.garvevan.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvevan.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;

    private PlayerActivity launch(boolean playInBackground) {
        controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerIntent.create(RuntimeEnvironment.getApplication(), playInBackground)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private SimpleExoPlayer localPlayer() {
        return (SimpleExoPlayer) ((PlayerView) controller.get().findViewById(R.id.video_view)).getPlayer();
    }

    @Test
    public void launchPreparesOneWindowPerSourceAndPlaysTheFirst() {
        launch(false);
        SimpleExoPlayer player = localPlayer();
        ConcatenatingMediaSource source = player.getMediaSource();
        assertEquals(2, source.getSize());
        MergingMediaSource local = (MergingMediaSource) source.getMediaSource(0);
        assertEquals(3, local.mediaSources.length);
        assertEquals(PlayerIntent.VIDEO, ((ExtractorMediaSource) local.mediaSources[0]).uri.toString());
        SingleSampleMediaSource subtitle = (SingleSampleMediaSource) local.mediaSources[2];
        assertEquals("file:///sdcard/Movies/intro.fr.vtt", subtitle.uri.toString());
        assertEquals("fr", subtitle.format.language);
        assertEquals("text/vtt", subtitle.format.sampleMimeType);
        assertEquals(PlayerIntent.STREAM, ((HlsMediaSource) source.getMediaSource(1)).uri.toString());
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }
}
