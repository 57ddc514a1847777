// Stand-in for the social share service: a dialog of platforms. A pick asks the listener for that
// platform's content, logs it (tag "ShareManager") in place of sending it, and reports the outcome.
package com.anzogame.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.anzogame.model.ShareContentModel;
import com.anzogame.share.interfaces.PlatformCallBack;
import com.anzogame.share.interfaces.ShareContentListener;
import com.anzogame.share.interfaces.ShareDefineCallback;
import com.anzogame.share.interfaces.ShareEnum;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    private static final String SAVE_PIC = "保存图片";
    private static final String COPY_LINK = "复制链接";

    private final Activity activity;
    private final ShareUtils shareUtils = new ShareUtils();
    private ShareContentListener shareContentListener;
    private PlatformCallBack platformCallBack;
    private ShareDefineCallback defineCallback;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public ShareUtils getShareUtils() {
        return shareUtils;
    }

    public void setShareContentListener(ShareContentListener shareContentListener) {
        this.shareContentListener = shareContentListener;
    }

    public void setPlatformCallBack(PlatformCallBack platformCallBack) {
        this.platformCallBack = platformCallBack;
    }

    public void setDefineCallback(ShareDefineCallback defineCallback) {
        this.defineCallback = defineCallback;
    }

    public void show() {
        final List<String> items = new ArrayList<>();
        items.add("新浪微博");
        items.add("微信好友");
        items.add("QQ好友");
        if (!shareUtils.copyLinkHidden) {
            items.add(COPY_LINK);
        }
        items.add(SAVE_PIC);
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items.get(which);
                        if (SAVE_PIC.equals(item)) {
                            defineCallback.defineCallback("save_pic");
                        } else if (COPY_LINK.equals(item)) {
                            defineCallback.defineCallback("copy_link");
                        } else {
                            share(ShareEnum.PlatformType.values()[which]);
                        }
                    }
                })
                .show();
    }

    private void share(ShareEnum.PlatformType platformType) {
        ShareContentModel content = shareContentListener.getShareContent(platformType);
        Log.i("ShareManager", platformType + ": " + content);
        platformCallBack.onPlatformAction(content.getShareBitmap() != null
                ? ShareEnum.ActionType.COMPLETE : ShareEnum.ActionType.ERROR, platformType);
    }
}
