// Stand-in for the social share service: platforms and share outcomes.
package com.anzogame.share.interfaces;

public interface ShareEnum {

    enum PlatformType { SINA_WEIBO, WX_FRIEND, QQ_FRIEND }

    enum ActionType { COMPLETE, ERROR }
}
