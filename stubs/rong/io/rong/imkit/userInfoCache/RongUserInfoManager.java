// Stand-in for the RongCloud IM SDK (not served; its server can't be had): user names and portraits.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** The cached info, else the app's UserInfoProvider's, else the IM server's registered name; null if none. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        synchronized (this) {
            if (cache.containsKey(userId)) {
                return cache.get(userId);
            }
        }
        RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        if (info != null) {
            if (RongIM.isCacheUserInfo()) {
                setUserInfo(info);
            }
            return info;
        }
        return ImServer.getUserInfo(userId);
    }

    public synchronized void setUserInfo(UserInfo info) {
        cache.put(info.getUserId(), info);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
