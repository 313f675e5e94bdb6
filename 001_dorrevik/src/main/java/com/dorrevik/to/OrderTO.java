/*
 * Plain data holder for one order, with public fields for its number, time, app name, payment
 * channel and result, and the wallet balance.
 */
package com.dorrevik.to;

public class OrderTO extends ResTO {
    public String orderNo;
    public String time;
    public String appName;
    public String moneyAct; 
    public String payChannelName;
    public boolean havaUnpayOrder = false;
    public boolean havaPayPassword;    
    public String payReuslt;
    public int walletMoney; //钱包余额
}
