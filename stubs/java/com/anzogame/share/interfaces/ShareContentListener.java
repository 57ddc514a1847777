// Stand-in for the social share service: supplies the content for a picked platform.
package com.anzogame.share.interfaces;

import com.anzogame.model.ShareContentModel;

public interface ShareContentListener {

    ShareContentModel getShareContent(ShareEnum.PlatformType platformType);
}
