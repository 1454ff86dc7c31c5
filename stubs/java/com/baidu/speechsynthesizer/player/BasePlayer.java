/* Replacement for the speech SDK's BasePlayer (not served by any registry): the state flags that
 * AudioTrackPlayer and PlayHandler share, and pause/resume/stop reported to the PlayerCallback. */
package com.baidu.speechsynthesizer.player;

import com.baidu.speechsynthesizer.data.DataSource;

public abstract class BasePlayer
{
    final DataSource dataSource;
    final PlayerCallback callback;

    volatile boolean started;
    volatile boolean stopped;
    volatile boolean stopping;
    volatile boolean paused;
    volatile boolean dataEnded;
    volatile boolean playbackStarted;

    public BasePlayer(final DataSource dataSource, final PlayerCallback callback)
    {
        this.dataSource = dataSource;
        this.callback = callback;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void stop(boolean notifyOnStop);

    protected void onPause(final BasePlayer player)
    {
        callback.onPlayPause(player);
    }

    protected void onResume(final BasePlayer player)
    {
        callback.onPlayResume(player);
    }

    protected void onStop(final BasePlayer player)
    {
        callback.onPlayStop(player);
    }
}
