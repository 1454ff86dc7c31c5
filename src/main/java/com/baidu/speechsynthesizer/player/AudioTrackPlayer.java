/*
 * Streams 16-bit mono PCM from a data source to an Android AudioTrack in stream mode, at 16 kHz by
 * default or 8 kHz when the "sample_rate" parameter is "1". The constructor sizes a byte buffer,
 * water marks and chunk in bytes, and creates the track. The first start spawns a HandlerThread
 * whose PlayHandler fetches data into the shared buffer and writes chunks to the track; any later
 * start call resumes instead. stop quits and joins that thread, then silences and releases the
 * track under the lock and drops the buffer, so the instance cannot start again. The track's
 * notification marker calls stop(true) once all audio has played.
 */
package com.baidu.speechsynthesizer.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.speechsynthesizer.config.SynthesizerParams;
import com.baidu.speechsynthesizer.data.DataSource;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.nio.ByteBuffer;

public class AudioTrackPlayer extends BasePlayer
{
    /**
     * Message codes for PlayHandler: PREPARE resumes playback once data suffices, FETCH pulls data
     * from the source, PLAY writes one chunk to the track.
     */
    static final byte HANDLER_PREPARE = 1;
    static final byte HANDLER_FETCH = 2;
    static final byte HANDLER_PLAY = 4;
    /**
     * Created on the play thread once its looper is ready; it is null before that and after stop,
     * so callers check it before posting.
     */
    Handler playHandler;

    class PlayThread extends HandlerThread
    {
        AudioTrackPlayer player = AudioTrackPlayer.this;

        public PlayThread(final String name)
        {
            super(name);
        }

        @Override
        protected void onLooperPrepared()
        {
            super.onLooperPrepared();

            // Binding the handler to this looper makes all FETCH, PLAY and PREPARE work run
            // serially on the play thread; the first FETCH starts buffering.
            playHandler = new PlayHandler(this, getLooper());
            playHandler.sendEmptyMessage(HANDLER_FETCH);
        }
    }

    private PlayThread playThread;

    private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int sampleRate = 16000;// 16KHz

    AudioTrack track;
    private int bufferCapacity;
    /**
     * Buffered PCM always starts at index 0 and is compacted after each write, so position() is
     * the number of bytes waiting to be played.
     */
    ByteBuffer buffer;
    int trackBufferSize;
    int playedBytes = 0;
    /**
     * Running total of fetched bytes; at end of data it becomes the marker position, at 2 bytes
     * per frame.
     */
    int fetchedBytes = 0;
    /**
     * Zero-length array used only as a monitor, guarding the track between the play thread, pause
     * and stop.
     */
    byte[] lock = new byte[0];
    int lowWaterMark;
    int highWaterMark;
    int chunkSize;

    public AudioTrackPlayer(final DataSource dataSource,
            final SynthesizerParams config, final PlayerCallback callback)
    {
        super(dataSource, callback);

        String value = config.getParams().get("sample_rate");
        if ((value != null) && value.equals("1")) {
            sampleRate = 8000;// 8K
        }

        // At 16000 Hz: 16000*2/1000*200 = 6400 bytes per 200 ms chunk, capacity 320000, low mark
        // 64000, high mark 160000; at 8000 Hz each value halves.
        chunkSize = sampleRate * 2 / 1000 * 200;// 200ms bytes
        bufferCapacity = sampleRate * 2 * 10;// 10s bytes
        lowWaterMark = sampleRate * 2 * 2;// 2s bytes
        highWaterMark = sampleRate * 2 * 5;// 5s bytes

        buffer = ByteBuffer.allocate(bufferCapacity);

        trackBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                audioFormat);
        SpeechLogger.logV("min buffer size = " + trackBufferSize);
        // The track buffer is the larger of the platform minimum and one chunk.
        trackBufferSize = chunkSize < trackBufferSize ? trackBufferSize
                : chunkSize;
        SpeechLogger.logV("buffer size = " + trackBufferSize);
        SpeechLogger.logV("max size = " + bufferCapacity);

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, audioFormat, trackBufferSize,
                AudioTrack.MODE_STREAM);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
        {
            @Override
            public void onMarkerReached(AudioTrack audioTrack)
            {
                // Reaching the marker means every fetched frame has been played, so the player
                // stops and notifies.
                stop(true);
            }

            @Override
            public void onPeriodicNotification(AudioTrack audioTrack)
            {
            }
        });
        // The period is in frames; a mono 16-bit frame is 2 bytes, so chunkSize / 2 frames is one
        // 200 ms chunk.
        track.setPositionNotificationPeriod(chunkSize / 2);
    }

    final boolean hasEnoughData()
    {
        //write to buffer whatever, so check buffer is enough

        return buffer.position() >= chunkSize;
    }

    @Override
    public void start()
    {
        if (!started) {
            // stop() released the track and the buffer, so a stopped player does not start again.
            if (buffer == null) {
                return;
            }
            if ((playThread != null) && (playHandler != null)) {
                playThread.quit();
                playThread = null;
            }
            playThread = new PlayThread("AudioTrackPlayThread");
            try {
                // An OutOfMemoryError is only logged; the flags below are still set.
                playThread.start();
            } catch (OutOfMemoryError e) {
                SpeechLogger.logE("OutOfMemoryError! TTS Abort");
            }
            started = true;
            stopped = false;
            stopping = false;

        } else {
            paused = false;
            onResume(this);
            if (playHandler != null) {
                // PREPARE restarts the track if data suffices, and PLAY continues writing chunks.
                playHandler.sendEmptyMessage(HANDLER_PREPARE);
                playHandler.sendEmptyMessage(HANDLER_PLAY);
            }
        }
    }

    @Override
    public void pause()
    {
        // Set before taking the lock, so FETCH stops calling startPlayback even when the track is
        // gone.
        paused = true;
        synchronized (lock) {
            if ((track == null)
                    || (track.getState() != AudioTrack.STATE_INITIALIZED)) {
                return;
            }
            track.pause();
        }
        onPause(this);
    }

    @Override
    public void stop(final boolean notifyOnStop)
    {
        SpeechLogger.logD("player will stop");
        // Makes a second call, such as the marker callback after a manual stop, return early.
        if (stopped) {
            SpeechLogger.logV("player has stopped, return");
            return;
        }
        stopped = true;
        stopping = true;

        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (playThread != null) {
            playThread.quit();
        }
        SpeechLogger.logV("audioPlayThread quit");

        try {
            if (playThread != null) {
                // Joining waits for the message in progress to finish, so no handler code touches
                // the track after it is released below.
                playThread.join();
            }
        } catch (InterruptedException e) {
        }
        SpeechLogger.logV("audioPlayThread joined");

        synchronized (lock) {
            if ((track != null)
                    && (track.getState() == AudioTrack.STATE_INITIALIZED)) {
                // The track is muted for 20 ms before pause, flush and release, so the cut-off is
                // silent.
                track.setStereoVolume(.0f, .0f);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                track.pause();
                track.flush();//discard rest of buffer
                track.release();
                track = null;
            }
        }
        SpeechLogger.logV("track released");

        // onStop fires only if playback had begun and the caller asked for notification.
        if (playbackStarted) {
            playbackStarted = false;
            if (notifyOnStop) {
                onStop(this);
            }
        }
        started = false;

        dataEnded = false;
        playThread = null;
        playHandler = null;
        // A null buffer is what makes start refuse to run again.
        buffer = null;
        System.gc();
    }
}
