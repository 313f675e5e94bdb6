package com.dorrevik.to;

/**
 * 用户帐号信息.
 */
public class UserTO extends ResTO {

    /** 用户id. */
    public long mid;
    /** 用户名. */
    public String userName;
    /** 密码. */
    public String password;
    /** json字符串. */
    public String loginStr;
    /** 登录时间. */
    public long lastLoginTime = -1;
    /** 是否是快速登录注册帐号. */
    public boolean isFast;
    /** token. */
    public String token;
    /** 注册时间. */
    public long createdDate;
    /** 最近一次登陆时间. */
    public String lastLoginTimeStr;
    /** 是否设置了支付密码. */
    public boolean isPayPassword;
    /** 安全问题. */
    public String question;
    /** 是否绑定手机. */
    public boolean isBindMobile = false;
    /**
     * Fields below have no explicit defaults: strings stay null and numbers zero until set, unlike
     * lastLoginTime, which starts at -1.
     */
    public String nickName;
    public String icon;
    public String gender;
    
    //消费记录
    public double consumeMoney; //本月消费金额
    public String consumeTime; //最后一次消费时间
    ///充值记录
    public double chargeMoney; //本月充值金额
    public String chargeTime; //最后一次充值时间
    public int level;	   //会员等级
    public String memberNum;
    public String forum_url;
    public String channel_url;
}
