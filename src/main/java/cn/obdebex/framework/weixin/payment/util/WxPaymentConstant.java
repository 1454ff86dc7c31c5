package cn.obdebex.framework.weixin.payment.util;

/**
 * 预支付接口常量 封装；
 */
public class WxPaymentConstant {
	/** 统一  预支付 请求地址 */
	public static final String PAY_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	
	/**
	 * 交易类型（trade_type）类型，以下是示例，具体定义请在微信公众平台网站开发者文档----> 统一下单-->交易类型查看
	 * 1、JSAPI 公众号支付（网页开发）/小程序支付
	 * 2、NATIVE 原生扫码支付（模式一/模式二）
	 * 3、APP APP支付
	 * 4、WAP WAP支付（即手机浏览器H5支付）
	 * 5、MICROPAY  刷卡支付 （即条码支付，条形码/二维码）
	 */
	public static enum TradeType {
		
		/**
		 * The constant names differ from the trade_type values, so callers must send id rather
		 * than name().
		 */
		GZH("JSAPI"), YS("NATIVE"), APP("APP"), WAP("WAP"), SK("MICROPAY");

		public final String id;

		private TradeType(String id) {
			this.id = id;
		}
	}
}
