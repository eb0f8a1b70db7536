// Stand-in for the JPush Android SDK's tag, alias and mobile number result (see JPushInterface).
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private int errorCode;
    private Set<String> tags;
    private String alias;
    private String mobileNumber;

    public JPushMessage(int errorCode, Set<String> tags, String alias, String mobileNumber) {
        this.errorCode = errorCode;
        this.tags = tags;
        this.alias = alias;
        this.mobileNumber = mobileNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
