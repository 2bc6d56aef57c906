// Stand-in for the app's backend server, which can't be had: a minimal reshen/getPermissions (isWindow only) until the me tab's routes are merged.
package standin.server;

import java.util.Collections;

final class WindowPermissionRoutes {
    private WindowPermissionRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        // UserPermission: the showcase (isWindow 2) comes with a running membership; other fields keep the app's defaults.
        s.route("reshen/getPermissions", req -> {
            String end = req.caller().vipEndTime;
            return Collections.singletonMap("isWindow", end != null && end.compareTo(st.nowText()) > 0 ? 2 : 1);
        });
    }
}
