// Stand-in for ExoPlayer UI's TrackSelectionView: lists a renderer's tracks and sets the one picked as override.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.ArrayAdapter;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View: a list of each track's language, with a None entry first by default, where a tap
 * sets that {group, track} as the renderer's override at once; ExoPlayer's dialog applies on OK,
 * and its adaptive selections setting, only stored here, has no effect.
 */
public class TrackSelectionView {
    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final ArrayAdapter<String> items;
    /** {group index, track index} of each item; an empty one turns the renderer off. */
    private final List<int[]> overrides = new ArrayList<>();
    private boolean allowAdaptiveSelections;

    private TrackSelectionView(Context context, DefaultTrackSelector trackSelector, int rendererIndex) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
        for (int group = 0; group < trackGroups.length; group++) {
            for (int track = 0; track < trackGroups.get(group).length; track++) {
                items.add(trackGroups.get(group).getFormat(track).language);
                overrides.add(new int[] {group, track});
            }
        }
        setShowDisableOption(true);
    }

    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity, trackSelector, rendererIndex);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(view.items, (d, which) -> view.select(which))
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        boolean shown = !overrides.isEmpty() && overrides.get(0).length == 0;
        if (showDisableOption && !shown) {
            items.insert("None", 0);
            overrides.add(0, new int[0]);
        } else if (!showDisableOption && shown) {
            items.remove(items.getItem(0));
            overrides.remove(0);
        }
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    private void select(int which) {
        trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                .setSelectionOverride(rendererIndex, overrides.get(which)).build());
    }
}
