package com.dorrevik.reference.ali;

/**
 * 支付宝支付服务合作商户身份。
 */
public class PartnerConfig {
    //合作身份者id
    public static final String PARTNER = "";
    // 收款支付宝账号
    public static final String SELLER = "";
    // 商户私钥
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_ALIPAY_PUBLIC = "";
    // 安全支付服务插件
    public static final String ALIPAY_PLUGIN_NAME = "AlipayMSP162_dorrevik_V3.5.4.0619.apk";
}
