// Stand-in for the JPush Android SDK: JPushInterface (no push service; it keeps what it is given).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Records the alias and tags this device registered, readable through getAlias() and getTags(). */
public class JPushInterface {
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** Replaces the whole tag set. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
