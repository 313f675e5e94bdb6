/*
 * Builds a fresh list of six help chapters on each call. The charge dialogs open chapters by
 * index, so they depend on this fixed order, and inserting or reordering chapters changes which
 * one opens.
 */
package com.dorrevik.help;

import java.util.ArrayList;

/**
 * 充值帮助的各章. The charge dialogs open them by index: 2 支付宝, 3 财付通, 4 神州付, 5 MO9, 0 otherwise.
 */
public class HelpUtil {

    public static ArrayList<FirstLevelHelpBean> getAllChapterList() {
        ArrayList<FirstLevelHelpBean> list = new ArrayList<FirstLevelHelpBean>();
        // Index 0, the general chapter that the charge dialogs fall back to.
        list.add(new FirstLevelHelpBean("如何充值乐豆",
                "1元=100乐豆，充值的乐豆存入账户余额，可用于支付订单。",
                "在\"选择充值方式\"页面选择一种充值方式，按提示完成支付即可。",
                "余额不足时，充值完成后会自动支付当前订单。"));
        // Index 1; the order of these add calls defines every index.
        list.add(new FirstLevelHelpBean("银联支付",
                "支持银行卡快捷支付，需安装银联支付控件。",
                "按提示输入银行卡信息和短信验证码即可完成支付。"));
        // Index 2, followed by 3, 4 and 5 in the order of the add calls.
        list.add(new FirstLevelHelpBean("支付宝",
                "需安装支付宝安全支付服务，未安装时会提示安装。",
                "登录支付宝账户，确认订单信息后输入支付密码即可完成支付。"));
        list.add(new FirstLevelHelpBean("财付通",
                "登录财付通账户，确认订单信息后输入支付密码即可完成支付。"));
        list.add(new FirstLevelHelpBean("神州付（充值卡）",
                "支持移动、联通、电信充值卡，请选择与卡面金额一致的面额。",
                "输入卡号和密码后提交，充值结果以到账为准。"));
        list.add(new FirstLevelHelpBean("MO9先玩后付",
                "先充值后付款，按提示输入手机号并完成验证即可。"));
        return list;
    }
}
