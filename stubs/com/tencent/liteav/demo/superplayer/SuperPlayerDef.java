/*
 * Stand-in for Tencent's player UI kit (a renderer, not rebuilt): the player's modes and states.
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {

    public enum PlayerMode {
        WINDOW, FULLSCREEN, FLOAT
    }

    /** INIT is the state before any play. */
    public enum PlayerState {
        INIT, PLAYING, PAUSE, END, LOADING
    }
}
