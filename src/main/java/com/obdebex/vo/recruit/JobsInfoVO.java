/*
 * Job posting entry with an id, a title, a link and a text type code for the posting category.
 */
package com.obdebex.vo.recruit;

import java.io.Serializable;

public class JobsInfoVO implements Serializable{

	// id；title----标题；url----链接；type----工作类型：1：全部 2：机构 3：集团）；

	public String id;
	public String title;
	public String url;
	public String type;

}
