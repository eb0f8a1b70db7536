/*
 * Empty subclass of the JPush JCommonService; it inherits all of that service's behaviour
 * unchanged.
 */
package com.lanrevan.urlfilter.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
