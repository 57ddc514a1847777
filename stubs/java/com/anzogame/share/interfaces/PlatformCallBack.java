// Stand-in for the social share service: reports the outcome of a share.
package com.anzogame.share.interfaces;

public interface PlatformCallBack {

    void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType);
}
