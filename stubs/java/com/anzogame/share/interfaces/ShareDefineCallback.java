// Stand-in for the social share service: the app's own share-dialog entries ("save_pic", "copy_link").
package com.anzogame.share.interfaces;

public interface ShareDefineCallback {

    void defineCallback(String callback);
}
