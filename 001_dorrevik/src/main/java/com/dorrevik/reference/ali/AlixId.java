package com.dorrevik.reference.ali;

/**
 * 支付宝安全支付服务调用的IDs。
 */
public final class AlixId {
    /** 基地址。  */
    public static final int BASE_ID = 0;
    /** 开始支付。  */
    public static final int RQF_PAY = BASE_ID + 1;
    /** 开始监控安全支付服务是否安装。  */
    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
    /** 下载安全支付服务失败。  */
    public static final int RQF_DOWNLOAD_FAILED = BASE_ID + 3;
    /** 没有下载，但已有安全支付服务，跳过下载过程。  */
    public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;
}
