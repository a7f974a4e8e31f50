/*
 * Stand-in for the Umeng share SDK's platforms (not served by any registry).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four of the real SDK's platforms exist here.
     */
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈");

    public final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }
}
