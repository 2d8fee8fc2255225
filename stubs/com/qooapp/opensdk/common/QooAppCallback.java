// Stand-in for the QooApp OpenSDK callback (JSON text on success, message on error).
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String str);

    void onError(String str);
}
