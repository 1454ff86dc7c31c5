/*
 * Builds, signs and posts payment requests, and signs field maps. send puts a fresh nonce on the
 * param, collects its non-empty signable fields by reflection, signs them with getSign and stores
 * the sign. It then posts the param as UTF-8 XML and maps the XML reply onto the given class.
 */
package cn.obdebex.framework.weixin.payment.util;

import cn.obdebex.framework.common.util.CheckUtils;
import cn.obdebex.framework.common.util.EncryptUtils;
import cn.obdebex.framework.common.util.LogUtils;
import cn.obdebex.framework.common.util.ReflectUtils;
import cn.obdebex.framework.common.util.XmlUtils;
import cn.obdebex.framework.weixin.payment.protocol.BaseParam;

import java.lang.reflect.Field;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 预支付接口拼装工具类
 */
public class WxPaymentUtils {

	/**
	 * 发送请求至微信支付服务器;
	 * 
	 * @param url
	 * @param param
	 * @param clazz
	 * @return
	 * @throws Exception 
	 */
	public static <T> T send(String url, final BaseParam param, Class<T> clazz) throws Exception {
		// The nonce is set before the fields are collected, so it is part of the signed data.
		param.setNonce_str(getNonceStr());
		
		final Map<String, Object> sortParams = new TreeMap<String, Object>();
		
		// 收集参与签名的非空字段，跳过 XmlTransient、key 与 serialVersionUID
		ReflectUtils.loopClassField(param.getClass(), new ReflectUtils.LoopClassFieldDeal() {
			@Override
			public boolean deal(Field field) {
				String fieldName = field.getName();
				XmlTransient anno = field.getAnnotation(XmlTransient.class);
				if (anno == null && !"key".equals(fieldName) && !"serialVersionUID".equals(fieldName)) {
					field.setAccessible(true);
					Object returnObj = null;
					try {
						returnObj = field.get(param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Null and empty values are left out of the signature, and the TreeMap orders
					// the rest by field name.
					if (CheckUtils.isNotEmpty(returnObj)) {
						sortParams.put(fieldName, returnObj);
					}
				}
				return true;
			}
		});
		
		String sign = getSign(sortParams, param.getKey());
		LogUtils.info("sign: " + sign);
		//设置标签签名值
		param.setSign(sign);
		
		CheckUtils.checkNotNull(param, "参数%s不能为空！");
		
		HttpPost httpPost = new HttpPost(url);
		// Each call makes its own client. The finally block aborts the post and shuts down the
		// connection manager even when sending or parsing throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			String prepay_xml = XmlUtils.toXml(param);
			LogUtils.info(prepay_xml);
			StringEntity stringEntity = new StringEntity(prepay_xml,"UTF-8");
			httpPost.addHeader("Content-Type", "text/xml");
			httpPost.setEntity(stringEntity);
			
			String response = httpClient.execute(httpPost, new BasicResponseHandler());
			// BasicResponseHandler decodes a reply that declares no charset as ISO-8859-1.
			// Encoding it back with ISO-8859-1 restores the raw bytes so they can be read as
			// UTF-8.
			String xmlString = new String(response.getBytes("ISO8859-1"),"UTF-8");//转换成utf-8格式
		    System.out.println(xmlString);
		    return XmlUtils.toObject(xmlString, clazz);
		} finally {
			httpPost.abort();
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 获取基于随机数的MD5随机串
	 * 
	 * @return
	 */
	public static String getNonceStr() {
		long nonce_str = new SecureRandom().nextLong();
		return EncryptUtils.MD5Encode(String.valueOf(nonce_str), "UTF-8");
	}

	/**
	 * 签名算法
	 * 
	 * @param map
	 *            要参与签名的数据
	 * @param wxPaySecret
	 *            签名密钥
	 * @return 签名
	 */
	public static String getSign(Map<String, Object> map, String wxPaySecret) {
		Map<String,Object> tma = new TreeMap<String,Object>(map);
		StringBuilder str = new StringBuilder();
		Set<Map.Entry<String, Object>> entry = tma.entrySet();
		for (Map.Entry<String, Object> en : entry) {
			// Entries are joined in key order as key=value&, then the secret is added last. For
			// {b=2, a=1} with secret s, MD5 is taken of "a=1&b=2&key=s" and the result is
			// upper-cased.
			str.append(en.getKey()).append("=").append(en.getValue()).append("&");
		}
		// This is logged before the secret is appended.
		LogUtils.info(str);
		str.append("key=").append(wxPaySecret);
		return EncryptUtils.MD5Encode(str.toString(), "UTF-8").toUpperCase();
	}
}
