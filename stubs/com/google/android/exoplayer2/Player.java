// Stand-in for the video player library's Player: what a PlayerView shows. The library is not served; a player
// renders no video on this host.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
}
