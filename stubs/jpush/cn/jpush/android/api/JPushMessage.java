package cn.jpush.android.api;

// Stand-in for JPush's JPushMessage: the result of an alias/tag operation.
public class JPushMessage {
    /**
     * Unlike JPush's class, tags are absent here; only alias, code and sequence exist.
     */
    public String alias;
    public int errorCode;
    public int sequence;

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSequence() {
        return sequence;
    }
}
