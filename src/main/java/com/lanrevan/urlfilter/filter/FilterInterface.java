/*
 * Contract for URI handlers: return true when this filter claims the URI.
 */
package com.lanrevan.urlfilter.filter;

import android.app.Activity;
import android.net.Uri;

public interface FilterInterface {
     boolean filter(Activity activity, Uri uri);
}
