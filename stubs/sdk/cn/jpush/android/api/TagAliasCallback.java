/*
 * Stand-in for JPush's TagAliasCallback: the answer to JPushInterface.setAlias/setTags, code 0 on
 * success, with the alias and tags now set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
