/*
 * Claims any URI whose scheme is exactly "getcode"; a missing scheme is null, which equals
 * rejects.
 */
package com.lanrevan.urlfilter.filter;

import android.app.Activity;
import android.net.Uri;

public class GetCodeFilter implements FilterInterface {

    @Override
    public boolean filter(Activity activity, Uri uri) {

        if("getcode".equals(uri.getScheme())){
            return true;
        }

        return false;
    }
}
