package com.dorrevik.to;

/**
 * 游戏详情列表。
 */
public class GameTO extends ResTO {

    /**
     * 游戏应用名称。
     */
    public String gameName;

    /**
     * 游戏logo。
     */
    public String logo;

    /**
     * 游戏描述,描述文本。
     */
    public String description;

    /**
     * 游戏版本号。
     */
    public String version;
    
    /**
     * 游戏星级。
     */
    public String star;
    
    /**
     * 游戏包大小。
     */
    public String size;
    
    /**
     * 游戏下载地址。
     */
    public String url;
}
