// Stand-in for the social share service: options of the share dialog.
package com.anzogame.share;

public class ShareUtils {

    boolean copyLinkHidden;

    public void hideCopyLink() {
        copyLinkHidden = true;
    }
}
