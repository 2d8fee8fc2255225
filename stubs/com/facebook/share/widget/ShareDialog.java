// Stand-in for the Facebook SDK's ShareDialog. Keeps each shown content in a public list and
// answers the registered callback at once: cancelled by default; only a test's own
// ShareDialog.nextResult = SUCCESS (or ERROR) changes that.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final String CANCEL = "cancel", SUCCESS = "success", ERROR = "error";
    public static String nextResult = CANCEL;
    public static final List<ShareContent> shared = new ArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        shared.add(content);
        Log.d("FBShareStandIn", "share " + content + " -> " + nextResult);
        if (callback == null) return;
        if (SUCCESS.equals(nextResult)) {
            callback.onSuccess(new Sharer.Result());
        } else if (ERROR.equals(nextResult)) {
            callback.onError(new FacebookException("share failed (stand-in)"));
        } else {
            callback.onCancel();
        }
    }
}
