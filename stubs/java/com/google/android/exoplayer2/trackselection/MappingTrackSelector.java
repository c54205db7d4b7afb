// Stand-in for ExoPlayer's MappingTrackSelector: maps the tracks of the player's current item to its renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps only the formats of single-sample sources merged into the item, each as a group given to
 * every text renderer, and leaves all other renderers empty; ExoPlayer's maps every track of the
 * period by renderer capabilities, and its type support also weighs whether the formats are
 * supported.
 */
public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * The player calls this for its current item. Only the single-sample sources merged into an item
     * (its subtitles) have known formats: each is a group of the text renderers.
     */
    public void selectTracks(int[] rendererTypes, MediaSource item) {
        List<TrackGroup> textGroups = new ArrayList<>();
        if (item instanceof MergingMediaSource) {
            for (MediaSource source : ((MergingMediaSource) item).mediaSources) {
                if (source instanceof SingleSampleMediaSource) {
                    textGroups.add(new TrackGroup(((SingleSampleMediaSource) source).format));
                }
            }
        }
        TrackGroupArray[] trackGroups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < rendererTypes.length; i++) {
            trackGroups[i] = rendererTypes[i] == C.TRACK_TYPE_TEXT
                    ? new TrackGroupArray(textGroups.toArray(new TrackGroup[0])) : new TrackGroupArray();
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, trackGroups);
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTypeSupport(int trackType) {
            for (int i = 0; i < rendererTypes.length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
