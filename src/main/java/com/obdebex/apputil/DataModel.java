/*
 * Enums map symbolic names to the string keys used to read JSON fields and preference entries,
 * each constant returning its key through getId(). AppHelper.saveUserForShare reads JSON and
 * writes preferences under CommonModel and UserInfoModel keys, so editing a key string changes
 * both the JSON field expected and where the value is stored. CommonModel.OrgId and
 * UserInfoModel.Orgid share the text "orgid", and StoreId and Storeid share "storeid".
 */
package com.obdebex.apputil;

/**
 * 客户端本地数据模型约束，从JSONObject中获取数据的key，
 * DataMap中的操作的key
 */
public class DataModel {
	public enum CommonModel{
		ObjId("objId"),
		OrgId("orgid"),
		StoreId("storeid"),
		UserId("userId"),
		CustomerName("customerName"),
		CustomerTel("customerTel"),
		CustomerId("customerId"),
		//客户等级
		CustomerLevel("customerLevel"),
		//门店名
		StoreName("storeName"),
		Record("record");
		private final String id;

		private CommonModel(String s) {
			id = s;
		}
		public String getId() {
			return id;
		}
	}
	
	/**
	 * 用户常用信息模型
	 */
	public enum UserInfoModel {
		/**
		 * UserType's key is "type", not its constant name; saveUserForShare stores it under that
		 * key.
		 */
		UserName("username"), LoginName("loginname"), OldPassword(
				"oldpassword"), Password("upassword"), Utele("utele"), Station(
				"station"), Ustatus("ustatus"), Orgid("orgid"), Storeid(
				"storeid"), UserType("type"),// 账号类型
		OrgType("orgtype"), // 商户类型
		LicenseDay("licenseday"),// 商户剩余有效期
		Level("level"),// 商户交费级别
		ShowCustomPhone("showCustomPhone"),//是否隐藏顾客电话
		IsToker("istoker"),//是否个体经营户
		UserTypeName("userTypeName"),//用户类型名
		;

		private final String id;

		private UserInfoModel(String s) {
			id = s;
		}

		public String getId() {
			return id;
		}
	};
	
	/**
	 * 顾客消息实例
	 */
	public enum CustomMsgModel {

		CustomName("customName"), CustomId("customId"), Msg("msg"), MsgId(
				"msgId"), MsgType("msgType"), PrivateKey("privateKey");

		private final String id;

		private CustomMsgModel(String s) {
			id = s;
		}

		public String getId() {
			return id;
		}
	}

}
