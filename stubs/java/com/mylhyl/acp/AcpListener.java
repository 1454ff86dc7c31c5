/* Replacement for the com.mylhyl.acp permission library (AcpListener): the answer to one Acp request. */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
	/** 所有权限都已授予 */
	void onGranted();

	/** 至少一项被拒绝，permissions 为被拒绝的权限 */
	void onDenied(List<String> permissions);
}
