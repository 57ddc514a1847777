// Stand-in for the social share service: tells the user how a share ended.
package com.anzogame.share;

import android.content.Context;

import com.anzogame.share.interfaces.ShareEnum;
import com.anzogame.support.component.util.ToastUtil;

public class ShareHelper {

    public void onPlatformAction(Context context, ShareEnum.ActionType actionType,
                                 ShareEnum.PlatformType platformType) {
        ToastUtil.showToast(context, actionType == ShareEnum.ActionType.COMPLETE ? "分享成功" : "分享失败");
    }
}
