// Stand-in for ExoPlayer UI's PlayerView: a frame holding the controls, which it hands the player on to.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final PlayerControlView controller;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlayerControlView(context, null);
        addView(controller);
    }

    public void setPlayer(Player player) {
        controller.setPlayer(player);
    }

    public Player getPlayer() {
        return controller.getPlayer();
    }
}
