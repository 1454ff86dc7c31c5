/*
 * Plain holder for the current user's profile; ManagerMainFragment reads username, orgname,
 * storename, beautid and storeid from the instance AppContext returns.
 */
package com.obdebex.ui.vo;

import java.util.List;

public class UserInfoVO {

	public String beautid;
	public String beautname;
	public String username;
	public String jobno;
	public String loginname;
	public String mobile;
	public String storeid;
	public String storename;
	public String speciality;
	public int sex;
	public int experience;
	public String positionname;
	public String token;
	public int licenseday;
	public String orgid;
	public String orgname;
    public String uid;
	public String areaid;
	public String level;
	public List<StoreInfoVO> storeList;
    public int beautlevel;

	public String birthday;
	public String birthdaytype;
	public String licensedate;
    public String showCustomPhone;
    public String type;
    public String istoker;

}
