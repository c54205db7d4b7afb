/*
 * Full-screen video player that plays the sources passed in the intent, either locally or on a
 * Cast device, with a subtitle track picker and optional background playback. onCreate restores
 * the saved position and track choice and sets up the Cast and close buttons. Each onResume builds
 * a fresh PlayerManager from the intent's sources and seeks it to the stored window and position;
 * onPause releases it after copying that state back into fields. A listener on the manager keeps
 * the screen awake, shows a preview image while casting and refreshes the subtitle button. When
 * the options bundle asks for it, BackgroundPlayerManager carries the state to a service and back.
 */
package com.garvevan.video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.garvevan.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, BackgroundPlayerManager.BackgroundPlayerManagerListener {

    private PlayerView playerView;
    private ImageButton trackSelectorButton;
    private ImageView castPreviewImage;

    private PlayerControlView castControlView;
    private CastContext mCastContext;
    private MediaRouteButton mMediaRouteButton;

    private PlayerManager playerManager;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Read from the "playInBackground" option; when it is false, backgroundPlayerManager stays
     * null and every use of it is skipped.
     */
    private boolean playInBackground;
    private BackgroundPlayerManager backgroundPlayerManager;

    /**
     * Playback state carried across pause and resume, recreation and background hand-off; these
     * defaults start at the first item, position 0, playing.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    private long playbackPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        trackSelectorButton = findViewById(R.id.exo_track_select);
        trackSelectorButton.setOnClickListener(this);

        playerView = findViewById(R.id.video_view);
        castControlView = findViewById(R.id.cast_control_view);
        castPreviewImage = findViewById(R.id.cast_preview);

        initializeCastButton();
        initializeCloseButton();

        // After recreation, the saved position and track choice are restored. A fresh start, or a
        // saved state without a player's keys, uses default track parameters and begins at window
        // 0, position 0, playing.
        if (savedInstanceState != null && savedInstanceState.containsKey("trackSelectorParameters")) {
            playWhenReady = savedInstanceState.getBoolean("playWhenReady");
            currentWindow = savedInstanceState.getInt("currentWindow");
            playbackPosition = savedInstanceState.getLong("playbackPosition");
            trackSelectorParameters = savedInstanceState.getParcelable("trackSelectorParameters");
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        }

        // A single track selector lives as long as the activity, so a subtitle choice carries over
        // to each PlayerManager rebuilt in onResume.
        trackSelector = new DefaultTrackSelector();
        trackSelector.setParameters(trackSelectorParameters);

        Bundle options = getIntent().getBundleExtra("options");
        // The intent must carry an "options" bundle; if the key is absent from it, playback stays
        // foreground-only.
        playInBackground = options.getBoolean("playInBackground", false);

        if (playInBackground) {
            backgroundPlayerManager = new BackgroundPlayerManager(this, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the status bar is hidden whenever the player is visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


        // Sources are parsed from the intent again on each resume, and the same list is handed to
        // the background manager below.
        ArrayList<VideoSource> sources = buildSources();
        playerManager = PlayerManager.createPlayerManager(
                playerView,
                castControlView,
                this,
                mCastContext,
                sources,
                trackSelector
        );

        // Seeks to where playback stood at the last pause or recreation, or to the defaults on a
        // first start.
        playerManager.setCurrentPosition(currentWindow, playbackPosition);
        playerManager.setPlayWhenReady(playWhenReady);
        playerManager.setPlayerStateChangedListener(new PlayerManager.PlayerStateChangedListener() {
            @Override
            public void playerStateChanged(boolean playWhenReady, int playbackState) {
                // Track information can change with any state change, so subtitle availability is
                // checked again each time.
                initializeTrackSelector();

                // The screen stays on only while playback is wanted and the player is neither idle
                // nor ended.
                if (playbackState != Player.STATE_IDLE &&
                        playbackState != Player.STATE_ENDED &&
                        playWhenReady)
                    playerView.setKeepScreenOn(true);
                else
                    playerView.setKeepScreenOn(false);
            }

            @Override
            public void playerChanged(Player player) {
                // A CastPlayer does not render video locally, so the source's preview image is
                // shown in its place.
                if (player instanceof CastPlayer)
                    castPreviewImage.setVisibility(View.VISIBLE);
                else
                    castPreviewImage.setVisibility(View.GONE);
            }

            @Override
            public void itemIndexChanged(int index) {
                if (index == C.INDEX_UNSET) {
                    castPreviewImage.setVisibility(View.GONE);
                } else {
                    // An index with no matching source hides the preview; for example, index 3
                    // with three sources raises IndexOutOfBoundsException and the image is hidden.
                    try {
                        new DownloadImageTask(
                                castPreviewImage
                        ).execute(sources.get(index).previewUrl);
                    } catch (IndexOutOfBoundsException e) {
                        castPreviewImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Before the app can move to the background, the background manager needs the player
        // manager created in this resume and its sources.
        if (backgroundPlayerManager != null) {
            backgroundPlayerManager.setPlayerManager(playerManager);
            backgroundPlayerManager.setSources(sources);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position is read from the current player after release and stored, so the next
        // onResume can seek back to it.
        playerManager.release();

        Player player = playerManager.getCurrentPlayer();
        if (player == null) return;

        playWhenReady = player.getPlayWhenReady();
        currentWindow = player.getCurrentWindowIndex();
        playbackPosition = player.getContentPosition();
    }

    @Override
    public void onDestroy() {
        // Stops the background service and removes its receivers before the activity goes away.
        if (backgroundPlayerManager != null) {
            backgroundPlayerManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Player player = playerManager.getCurrentPlayer();
        // Keys are written only when a player exists; onCreate restores only if
        // trackSelectorParameters is present.
        if (player != null) {
            outState.putBoolean("playWhenReady", player.getPlayWhenReady());
            outState.putInt("currentWindow", player.getCurrentWindowIndex());
            outState.putLong("playbackPosition", player.getCurrentPosition());
            outState.putParcelable("trackSelectorParameters", trackSelector.getParameters());
        }
    }

    private void initializeTrackSelector() {
        // The button starts hidden and is shown only if a text renderer has tracks; its tag
        // records that renderer's index for onClick. With several such renderers, the last one
        // found wins.
        trackSelectorButton.setVisibility(View.GONE);

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null)
            return;

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length == 0)
                continue;

            // The loop index is used both as a track selector renderer index and as a player
            // renderer index, so the two must refer to the same renderer.
            int rendererType = playerManager.getCurrentPlayer().getRendererType(i);

            switch (rendererType) {
                case C.TRACK_TYPE_TEXT:
                    trackSelectorButton.setVisibility(View.VISIBLE);
                    trackSelectorButton.setTag(i);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.exo_track_selection_title_text);
            // The tag set in initializeTrackSelector chooses which renderer's tracks the dialog
            // lists.
            int rendererIndex = (int)view.getTag();
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            // Adaptive selection is allowed for video, or for audio when there are no video
            // tracks; a text renderer, which the button is shown for, never gets it.
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            Pair<AlertDialog, TrackSelectionView> dialogPair =
                    TrackSelectionView.getDialog(this, title, trackSelector, rendererIndex);
            // The dialog offers no choice to disable the renderer, only to pick among its tracks.
            dialogPair.second.setShowDisableOption(false);
            dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
            dialogPair.first.show();
        }
    }

    class VideoSource {
        public Uri uri;
        public String previewUrl;
        public ArrayList<Subtitle> subtitles;
    }

    class Subtitle {
        public Uri uri;
        public String locale;
    }

    private ArrayList<VideoSource> buildSources() {
        // Each "videoSources" bundle holds an "hls" url, a "preview_url" and a serializable
        // "subtitles" list of bundles with "source" and "locale"; an empty list yields no sources.
        ArrayList<Bundle> fromIntent = getIntent().getParcelableArrayListExtra("videoSources");
        ArrayList<VideoSource> sources = new ArrayList<>(0);

        for (Bundle bundle : fromIntent) {
            ArrayList<Subtitle> subtitles = new ArrayList<>(0);
            ArrayList<Bundle> subtitleBundles = (ArrayList<Bundle>) bundle.getSerializable("subtitles");

            for (Bundle subtitleBundle : subtitleBundles) {
                Subtitle subtitle = new Subtitle();
                subtitle.uri = Uri.parse(subtitleBundle.getString("source"));
                subtitle.locale = subtitleBundle.getString("locale");
                subtitles.add(subtitle);
            }

            VideoSource source = new VideoSource();
            source.uri = Uri.parse(bundle.getString("hls"));
            source.subtitles = subtitles;
            source.previewUrl = bundle.getString("preview_url");
            sources.add(source);
        }
        return sources;
    }

    private void initializeCastButton() {
        // Restricts the route button to devices that support remote playback.
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        MediaControlIntent
                                .CATEGORY_REMOTE_PLAYBACK)
                .build();

        mMediaRouteButton = findViewById(R.id.media_route_button);
        mMediaRouteButton.setRouteSelector(selector);

        // The MediaRouter theme supplies the button's cast icon, which is then tinted white and
        // set as the remote indicator.
        Context wrapper = new ContextThemeWrapper(
                this,
                R.style.Theme_MediaRouter
        );
        TypedArray a = wrapper.obtainStyledAttributes(
                null,
                android.support.v7.mediarouter.R.styleable.MediaRouteButton,
                R.attr.mediaRouteButtonStyle,
                0
        );
        Drawable remoteIndicatorDrawable = a.getDrawable(
                android.support.v7.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // The drawable is read before recycle because the typed array must not be used afterwards.
        a.recycle();
        DrawableCompat.setTint(remoteIndicatorDrawable, Color.WHITE);
        mMediaRouteButton.setRemoteIndicatorDrawable(remoteIndicatorDrawable);

        mCastContext = CastContext.getSharedInstance(this);

        // The button is hidden while no Cast device is available and shown again once the state
        // reports any other value.
        mCastContext.addCastStateListener(new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                if (state == CastState.NO_DEVICES_AVAILABLE) {
                    mMediaRouteButton.setVisibility(View.GONE);
                } else {
                    if (mMediaRouteButton.getVisibility() == View.GONE) {
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Initial visibility comes from the current state because the listener only reacts to
        // later changes.
        int visibility = mCastContext.getCastState() == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE;
        mMediaRouteButton.setVisibility(visibility);

        CastButtonFactory.setUpMediaRouteButton(this, mMediaRouteButton);
    }

    private void initializeCloseButton() {
        View.OnClickListener closeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // The player view and the cast control view each have their own close button, and both
        // finish the activity.
        playerView.findViewById(R.id.exo_close).setOnClickListener(closeButtonListener);
        castControlView.findViewById(R.id.exo_close).setOnClickListener(closeButtonListener);
    }

    /**
     * Called with the state broadcast by the background service; the fields are updated as well,
     * so a later resume seeks to the same place.
     */
    @Override
    public void receivePlayerStateFromBackground(int window, long position, boolean playing) {
        currentWindow = window;
        playbackPosition = position;
        playWhenReady = playing;

        playerManager.setCurrentPosition(currentWindow, playbackPosition);
        playerManager.setPlayWhenReady(playWhenReady);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            // Runs off the UI thread; any failure leaves the bitmap null, and try-with-resources
            // closes the stream either way.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result from a failed download clears the preview
            // image.
            bmImage.setImageBitmap(result);
        }
    }
}
