/*
 * Carries a share text string, set only in the constructor and read back through its getter.
 */
package com.telneno.thaitvlive.event;

public class ShareDialogEvent {

    private String shareText;

    public ShareDialogEvent(String shareText) {
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }
}
