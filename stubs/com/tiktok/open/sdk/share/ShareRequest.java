// Stand-in for the TikTok OpenSDK's ShareRequest (media type and local media paths).
package com.tiktok.open.sdk.share;

import java.util.ArrayList;

public class ShareRequest {
    public static final String IMAGE = "IMAGE", VIDEO = "VIDEO";

    public final String mediaType;
    public final ArrayList<String> mediaPaths;

    public ShareRequest(String mediaType, ArrayList<String> mediaPaths) {
        this.mediaType = mediaType;
        this.mediaPaths = mediaPaths;
    }

    @Override
    public String toString() {
        return "ShareRequest{" + mediaType + " " + mediaPaths + "}";
    }
}
