/*
 * Builds a mobile Alipay pay string in three calls that must run in order on the same text:
 * getOrderInfo writes the order as quoted key="value" pairs joined by &, sign signs exactly that
 * text with the merchant RSA key, and getWholePayInfo appends the signature and its type. Any
 * change to the order text after signing makes the signature no longer match it.
 */
package com.elvania.crm.activity.pay;

import android.util.Base64;

import com.elvania.crm.data.constant.AlipayConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名
 */
public class AlipayUtils {

	private static final Logger logger = LoggerFactory.getLogger(AlipayUtils.class);

	// 支付成功
	public static final String PAY_SUCCESS = "9000";
	// 支付结果确认中
	public static final String PAY_OPERATING = "8000";
	// 网络连接出错
	public static final String CONNECTION_ERROR = "6002";

	/**
	 * 创建订单信息
	 */
	public static String getOrderInfo(String subject, String body, String price, String tradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(AlipayConfig.partner).append("\"");
		sb.append("&seller_id=\"").append(AlipayConfig.seller_id).append("\"");
		sb.append("&out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(AlipayConfig.notify_url).append("\"");
		// The fixed fields come after the caller's values and, like them, are part of the signed
		// text.
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"").append(AlipayConfig.input_charset).append("\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * 用商户私钥对订单信息做RSA签名，私钥不可用时返回null
	 */
	public static String sign(String content) {
		try {
			// The configured key is Base64 PKCS#8 data; any decoding, key or signing error falls
			// to the catch, so the caller gets null and has no signature to append.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(AlipayConfig.private_key, Base64.DEFAULT));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes(AlipayConfig.input_charset));
			// NO_WRAP keeps the Base64 signature on a single line so it fits inside the quoted
			// sign value.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			logger.error("alipay sign failed", e);
			return null;
		}
	}

	/**
	 * 完整的符合支付宝参数规范的订单信息
	 */
	public static String getWholePayInfo(String orderInfo, String sign) {
		// The sign value is inserted as given, giving orderInfo followed by
		// &sign="..."&sign_type="...".
		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + AlipayConfig.sign_type + "\"";
	}
}
