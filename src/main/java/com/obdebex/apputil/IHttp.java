/*
 * Callback pair with no arguments, for post start and completion.
 */
package com.obdebex.apputil;

public interface IHttp {
	void OnPostStart();
	void OnPostCompelete();
}
