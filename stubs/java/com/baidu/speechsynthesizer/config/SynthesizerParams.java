/* Replacement for the speech SDK's SynthesizerParams: synthesis settings by name
 * (e.g. "sample_rate": "1" = 8 kHz). */
package com.baidu.speechsynthesizer.config;

import java.util.HashMap;
import java.util.Map;

public class SynthesizerParams
{
    private final Map<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParams()
    {
        return params;
    }
}
