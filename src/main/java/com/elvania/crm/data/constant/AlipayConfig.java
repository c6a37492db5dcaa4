package com.elvania.crm.data.constant;

/**
 * 支付宝商户配置：填入商户自己的值后才能下单
 */
public class AlipayConfig {

	// 合作身份者ID
	public static final String partner = "YOUR_ALIPAY_PARTNER_ID";
	// 收款支付宝账号
	public static final String seller_id = "YOUR_ALIPAY_SELLER_ID";
	// 商户私钥，pkcs8格式，Base64编码（商户自己的值，由发布配置填入，未填时不能下单）
	public static String private_key = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
	// 服务器异步通知页面路径
	public static final String notify_url = "YOUR_ALIPAY_NOTIFY_URL";
	// 字符编码格式
	public static final String input_charset = "utf-8";
	// 签名方式
	public static final String sign_type = "RSA";
}
