/*
 * Callback that receives a task's tag and its response string.
 */
package com.obdebex.apputil;

public interface HttpRequestAct {
	void didFinishHttpRequest(int taskTag, String result);
}
