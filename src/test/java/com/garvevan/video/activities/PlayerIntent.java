/*
 * Builds the launch Intent for PlayerActivity tests: create packs two source Bundles, made by
 * source(), into the "videoSources" extra and a Bundle holding playInBackground into "options";
 * subtitle() makes the Bundles in a source's subtitle list.
 */
package com.garvevan.video.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/** The Intent that the app starts PlayerActivity with: a local file with two subtitles, then an HLS stream. */
final class PlayerIntent {
    static final String VIDEO = "file:///sdcard/Movies/intro.mp4";
    static final String STREAM = "https://video.example.com/lesson/index.m3u8";
    /** A preview image on this machine, so that nothing goes over the network. */
    static final String PREVIEW = new File("src/main/res/drawable/exo_close.png").toURI().toString();

    static Intent create(Context context, boolean playInBackground) {
        ArrayList<Bundle> subtitles = new ArrayList<>();
        subtitles.add(subtitle("file:///sdcard/Movies/intro.en.vtt", "en"));
        subtitles.add(subtitle("file:///sdcard/Movies/intro.fr.vtt", "fr"));
        ArrayList<Bundle> sources = new ArrayList<>();
        // List order gives the window indexes: the file is item 0 and the stream is item 1, which
        // carries an empty subtitle list.
        sources.add(source(VIDEO, subtitles));
        sources.add(source(STREAM, new ArrayList<>()));
        Bundle options = new Bundle();
        options.putBoolean("playInBackground", playInBackground);
        return new Intent(context, PlayerActivity.class)
                .putParcelableArrayListExtra("videoSources", sources)
                .putExtra("options", options);
    }

    private static Bundle source(String uri, ArrayList<Bundle> subtitles) {
        Bundle source = new Bundle();
        // Both the file and the stream go under the "hls" key.
        source.putString("hls", uri);
        source.putString("preview_url", PREVIEW);
        // The subtitle list is put as a Serializable, not as a parcelable list like the sources.
        source.putSerializable("subtitles", subtitles);
        return source;
    }

    private static Bundle subtitle(String uri, String locale) {
        Bundle subtitle = new Bundle();
        subtitle.putString("source", uri);
        subtitle.putString("locale", locale);
        return subtitle;
    }
}
