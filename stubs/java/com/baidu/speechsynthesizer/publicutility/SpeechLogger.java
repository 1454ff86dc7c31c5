/* Replacement for the speech SDK's SpeechLogger: writes to android.util.Log. */
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger
{
    private static final String TAG = "SpeechSynthesizer";

    public static void logV(final String msg)
    {
        Log.v(TAG, msg);
    }

    public static void logD(final String msg)
    {
        Log.d(TAG, msg);
    }

    public static void logE(final String msg)
    {
        Log.e(TAG, msg);
    }
}
