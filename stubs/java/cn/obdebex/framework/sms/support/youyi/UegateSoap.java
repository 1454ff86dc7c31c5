/* Stand-in for the YouYi SMS gateway's SOAP client (UegateSoap): reaches no gateway. It records
 * each message submitted and answers with the replies set here; replies are "code#@#value",
 * code "0" meaning success. Balance: none (QueryMo answers 0). */
package cn.obdebex.framework.sms.support.youyi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UegateSoap {

	/** Submit 的应答 */
	public static volatile String submitReply = "0#@#1";
	/** QueryMo 的应答, 第二项为余额 */
	public static volatile String queryMoReply = "0#@#0";
	/** 已提交的短信: {手机号, 内容} */
	public static final List<String[]> submitted = Collections.synchronizedList(new ArrayList<String[]>());

	public String Submit(String userId, String password, String accessCode, String content, String mobile) {
		submitted.add(new String[] { mobile, content });
		return submitReply;
	}

	public String QueryMo(String userId, String password) {
		return queryMoReply;
	}
}
