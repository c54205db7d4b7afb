// Stand-in for the Cast framework's MediaQueueItem.
package com.google.android.gms.cast;

/**
 * Builder offers only media, lacking Cast's autoplay and other setters.
 */
public class MediaQueueItem {
    private final MediaInfo media;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media);
        }
    }
}
