/*
 * Runs the fetch and play loop on the player's play thread through three message codes, sharing
 * the player's buffer, counters and flags. FETCH appends arrays from the data source to the
 * buffer, polling every 100 ms while the source is empty but unfinished, starts playback once a
 * chunk is buffered or data has ended, and keeps fetching until the high water mark. PLAY writes
 * one chunk per message and reposts itself, asks for more data below the low water mark, and once
 * data has ended writes the remainder, pads with silence and sets the track's end marker so the
 * player stops itself. PREPARE restarts the track after a resume, and every track access outside
 * writes goes through the player's lock.
 */
package com.baidu.speechsynthesizer.player;

import static com.baidu.speechsynthesizer.player.AudioTrackPlayer.HANDLER_FETCH;
import static com.baidu.speechsynthesizer.player.AudioTrackPlayer.HANDLER_PLAY;
import static com.baidu.speechsynthesizer.player.AudioTrackPlayer.HANDLER_PREPARE;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

class PlayHandler extends Handler
{

    final AudioTrackPlayer.PlayThread playThread;

    PlayHandler(final AudioTrackPlayer.PlayThread playThread, final Looper looper)
    {
        super(looper);
        this.playThread = playThread;
    }

    @Override
    public void handleMessage(final Message message)
    {
        switch (message.what) {
            case HANDLER_PREPARE: {
                // Only restarts when a chunk is buffered or the source is finished; otherwise a
                // later FETCH calls startPlayback.
                if (playThread.player.hasEnoughData()
                        || playThread.player.dataSource.isFinished()) {
                    SpeechLogger.logV("played frames: "
                            + playThread.player.track.getPlaybackHeadPosition());
                    // When stopping, a full track buffer of zero bytes is written before play.
                    if (playThread.player.stopping) {
                        //pad the track with silence
                        playThread.player.track.write(
                                new byte[playThread.player.trackBufferSize], 0,
                                playThread.player.trackBufferSize);
                    }
                    startPlayback();
                    SpeechLogger.logD("player play");
                }
                break;
            }

            case HANDLER_FETCH: {
                byte[] newData = playThread.player.dataSource.fetchData();
                // Null means no data is available at this moment, not necessarily the end.
                if (newData == null) {
                    if (playThread.player.dataSource.isFinished()) {
                        //end of play data
                        if (!playThread.player.dataEnded) {
                            // The dataEnded flag keeps the end of data from starting playback more
                            // than once.
                            playThread.player.dataEnded = true;
                            SpeechLogger.logD("no more data");

                            if (!playThread.player.paused) {
                                startPlayback();
                            }
                        }
                    } else {
                        try {
                            // Blocks the play thread for 100 ms and reposts FETCH, polling the
                            // source until data arrives or it finishes.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            SpeechLogger.logD("cancel wait package");
                        }
                        SpeechLogger.logV("wait for new data...");
                        sendEmptyMessage(HANDLER_FETCH);
                    }
                } else {
                    int nBytes = newData.length;
                    playThread.player.fetchedBytes += nBytes;

                    // The limit is raised to fit exactly the new bytes, so put appends at the
                    // current position; e.g. position 6000 with 800 new bytes gives limit 6800 and
                    // position 6800 after put.
                    playThread.player.buffer
                            .limit(playThread.player.buffer.position()
                                    + nBytes);
                    playThread.player.buffer.put(newData);
                    SpeechLogger.logV(">>>>>>>>>>>> newData: " + newData.length
                            + " repository: "
                            + playThread.player.buffer.position());

                    if (playThread.player.hasEnoughData()) {
                        //has enough data
                        SpeechLogger.logD("data buffered...");
                        if (!playThread.player.paused) {
                            startPlayback();
                        }
                    } else {
                        if (playThread.player.dataSource.hasMoreData()) {
                            sendEmptyMessage(HANDLER_FETCH);
                            SpeechLogger.logD("lack data, try fetch...");
                            // Returning skips the water-mark check below, which would otherwise
                            // post a second FETCH.
                            return;
                        } else {
                            synchronized (playThread.player.lock) {
                                if ((playThread.player.track != null)
                                        && (playThread.player.track.getState()
                                                == AudioTrack
                                                .STATE_INITIALIZED)) {
                                    // The source has no more data but the buffer holds less than a
                                    // chunk, so the track is paused.
                                    playThread.player.track.pause();
                                }
                            }
                        }
                    }

                    // Fetching continues until 5 s of audio is buffered (160000 bytes at 16 kHz);
                    // PLAY's low-water check restarts it later.
                    if (playThread.player.buffer
                            .position() < playThread.player.highWaterMark) {
                        sendEmptyMessage(HANDLER_FETCH);
                    } else {
                        //high water mark reached, stop fetch here
                        // till write to track;
                        removeMessages(HANDLER_FETCH);
                    }
                }
                break;
            }

            case HANDLER_PLAY: {
                if (playThread.player.stopping) {
                    // Once stopping, every queued message is dropped and nothing more is written.
                    removeCallbacksAndMessages(null);
                    break;
                }
                synchronized (playThread.player.lock) {
                    if (playThread.player.track == null) {
                        break;
                    }

                    // While the track is paused, PLAY ends without reposting; startPlayback posts
                    // it again.
                    if ((playThread.player.track.getPlayState()
                            != AudioTrack.PLAYSTATE_PLAYING)) {
                        break;
                    }
                }
                SpeechLogger.logV("repository: " + playThread.player.buffer
                        .position() + "/" + playThread.player.buffer.limit());
                // Below 2 s of audio (64000 bytes at 16 kHz) a fetch is requested alongside the
                // write.
                if (playThread.player.buffer
                        .position() < playThread.player.lowWaterMark) {
                    //low water mark reached, give fetch a shot
                    if (playThread.player.dataSource.hasMoreData()) {
                        sendEmptyMessage(HANDLER_FETCH);
                    }
                }
                // PLAY reposts itself after writing a full chunk; otherwise the next one comes from
                // startPlayback.
                if (playThread.player.hasEnoughData()) {
                    //buffer have enough data, keep rolling
                    if (writeChunk(playThread.player.chunkSize)) {
                        sendEmptyMessage(HANDLER_PLAY);
                    }
                } else if (playThread.player.dataEnded) {
                    //write the rest of the buffer
                    if (writeChunk(playThread.player.buffer.position())) {
                        if (playThread.player.buffer.position() == 0) {
                            SpeechLogger.logD("will stop");
                            // Setting stopping makes later PLAY messages clear the queue, and the
                            // silence pushes the last audio through the track.
                            playThread.player.stopping = true;
                            playThread.player.track
                                    .write(new byte[playThread.player
                                            .trackBufferSize], 0,
                                            playThread.player.trackBufferSize);
                        }
                        // If nothing was ever fetched there is no frame count to mark, so markEnd
                        // forces the end.
                        if (playThread.player.fetchedBytes == 0) {
                            markEnd();
                        } else {
                            synchronized (playThread.player.lock) {
                                if (playThread.player.track != null) {
                                    //wait till all data played
                                    playThread.player.track
                                            .setNotificationMarkerPosition(
                                                    playThread.player
                                                            .fetchedBytes / 2);
                                    SpeechLogger.logD(
                                            "track marker set at: " + playThread.player.track
                                                    .getNotificationMarkerPosition());
                                }
                            }
                        }
                    }
                } else {
                    //need data
                    sendEmptyMessage(HANDLER_FETCH);
                }
                break;
            }
        }
    }

    /**
     * Writes the first size bytes of the buffer to the track and keeps the unwritten rest at the
     * front; returns false after a negative write, having set stopping and called markEnd.
     */
    private boolean writeChunk(final int size)
    {
        //size is the count of byte
        int lastPos = playThread.player.buffer.position();
        byte[] shorts = new byte[size];
        // Data always begins at index 0; lastPos remembers how many bytes were buffered.
        playThread.player.buffer.position(0);
        playThread.player.buffer.get(shorts, 0, size);
        int written = playThread.player.track.write(shorts, 0, shorts.length);
        SpeechLogger.logV("write bytes: " + written);
        if (written < 0) {
            SpeechLogger.logE("track.write ret < 0, will stop");
            playThread.player.stopping = true;
            markEnd();
            return false;
        }
        playThread.player.playedBytes += written;
        // Progress comes from the data source, based on the running total of bytes written.
        int progress = playThread.player.dataSource
                .getProgress(playThread.player.playedBytes);
        SpeechLogger.logV("onPlayProgressChange: " + progress);
        playThread.player.callback.onPlayProgressChange(playThread.player,
                progress);
        // Moves bytes written..lastPos to the front: e.g. lastPos 10000 and 6400 written leave
        // 3600 bytes at index 0, with position 3600.
        playThread.player.buffer.position(written);
        playThread.player.buffer.limit(lastPos);
        playThread.player.buffer.compact();
        SpeechLogger.logV("<<<<<<<<<<<< consumed data: " + written);

        return true;
    }

    private void startPlayback()
    {
        // onPlayStart fires once per playback, until stop clears playbackStarted.
        if (!playThread.player.playbackStarted) {
            playThread.player.playbackStarted = true;
            playThread.player.callback.onPlayStart(playThread.player);
        }
        synchronized (playThread.player.lock) {
            if ((playThread.player.track != null) && (
                    playThread.player.track.getState()
                            == AudioTrack.STATE_INITIALIZED)) {
                playThread.player.track.play();
            } else {
                // Without an initialized track no PLAY is posted, so the loop halts.
                return;
            }
        }
        sendEmptyMessage(HANDLER_PLAY);
    }

    /**
     * Sets the marker at frame 1 and writes silence so the play head passes it, firing
     * onMarkerReached and stop(true); used when nothing was fetched or a write failed.
     */
    private void markEnd()
    {
        synchronized (playThread.player.lock) {
            if (playThread.player.track != null) {
                playThread.player.track.setNotificationMarkerPosition(1);
                SpeechLogger.logD(
                        "track marker set at: " + playThread.player.track
                                .getNotificationMarkerPosition());
                //to reactivate track
                playThread.player.track
                        .write(new byte[playThread.player.trackBufferSize], 0,
                                playThread.player.trackBufferSize);
            }
        }
    }
}
