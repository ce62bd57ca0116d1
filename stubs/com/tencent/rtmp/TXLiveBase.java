/*
 * Stand-in for Tencent's LiteAV player SDK (native, served by no registry): the licence.
 * There is no licence server here; its stand-in always refuses, so the licence is never valid.
 */
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase instance = new TXLiveBase();
    private String licenceURL;
    private String licenceKey;

    public static TXLiveBase getInstance() {
        return instance;
    }

    public void setLicence(Context context, String licenceURL, String licenceKey) {
        this.licenceURL = licenceURL;
        this.licenceKey = licenceKey;
    }

    /** The licence server's stand-in refuses every licence. */
    boolean isLicenceValid() {
        return false;
    }
}
