// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of setting the alias and tags; code 0 means success. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
