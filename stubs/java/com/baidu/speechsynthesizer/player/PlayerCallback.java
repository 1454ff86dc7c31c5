/* Replacement for the speech SDK's PlayerCallback: what a player reports to its owner. */
package com.baidu.speechsynthesizer.player;

public interface PlayerCallback
{
    void onPlayStart(BasePlayer player);

    /** progress as the DataSource computes it from the bytes handed to the track */
    void onPlayProgressChange(BasePlayer player, int progress);

    void onPlayPause(BasePlayer player);

    void onPlayResume(BasePlayer player);

    void onPlayStop(BasePlayer player);
}
