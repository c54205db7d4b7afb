// Stand-in for ExoPlayer's DefaultTrackSelector: mapped tracks plus the user's choice of track per renderer.
package com.google.android.exoplayer2.trackselection;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters hold only per-renderer {group, track} overrides keyed by renderer index; ExoPlayer's
 * also key them by track group array, use a SelectionOverride and disable renderers separately,
 * and setting parameters there triggers a new selection, which never happens here.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new ParametersBuilder().build();

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static final class ParametersBuilder {
        private final Bundle selectionOverrides;

        public ParametersBuilder() {
            this(new Bundle());
        }

        private ParametersBuilder(Bundle selectionOverrides) {
            this.selectionOverrides = selectionOverrides;
        }

        /** override: {group index, track index}; an empty one turns the renderer off. */
        public ParametersBuilder setSelectionOverride(int rendererIndex, int[] override) {
            selectionOverrides.putIntArray(String.valueOf(rendererIndex), override);
            return this;
        }

        public Parameters build() {
            return new Parameters(new Bundle(selectionOverrides));
        }
    }

    public static final class Parameters implements Parcelable {
        private final Bundle selectionOverrides;

        private Parameters(Bundle selectionOverrides) {
            this.selectionOverrides = selectionOverrides;
        }

        public int[] getSelectionOverride(int rendererIndex) {
            return selectionOverrides.getIntArray(String.valueOf(rendererIndex));
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(new Bundle(selectionOverrides));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBundle(selectionOverrides);
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source.readBundle(Parameters.class.getClassLoader()));
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }
}
