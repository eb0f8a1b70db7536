/*
 * Callback through which a fetched UpdateInfo is handed back to its caller.
 */
package com.lanrevan.urlfilter.network;

import com.lanrevan.urlfilter.bean.UpdateInfo;

public interface NetworkResult {
    void onfinish(UpdateInfo data);
}
