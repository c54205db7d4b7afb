// Stand-in for ExoPlayer UI's PlayerControlView: the app's controls layout, tied to a player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Only stores the player and toggles visibility; ExoPlayer's controls the player and auto-hides.
 */
public class PlayerControlView extends FrameLayout {
    private Player player;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
