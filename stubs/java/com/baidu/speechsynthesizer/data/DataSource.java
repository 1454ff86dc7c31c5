/* Replacement for the speech SDK's DataSource: where a player takes its 16-bit mono PCM from. */
package com.baidu.speechsynthesizer.data;

public interface DataSource
{
    /** the next piece of PCM, or null when none is ready (yet) */
    byte[] fetchData();

    /** no more data will come */
    boolean isFinished();

    boolean hasMoreData();

    /** progress for the bytes played so far */
    int getProgress(int playedBytes);
}
