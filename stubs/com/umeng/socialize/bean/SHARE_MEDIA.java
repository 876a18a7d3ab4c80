// Stand-in for Umeng share (com.umeng.socialize), not the real library: the share platforms used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
