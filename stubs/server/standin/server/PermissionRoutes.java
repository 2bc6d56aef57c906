// Stand-in for the app's backend server, which can't be had: a minimal reshen/getPermissions (UserPermission) for the chat-price screen; the me tab's routes may hold the full one.
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class PermissionRoutes {
    private PermissionRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        s.route("reshen/getPermissions", req -> {
            User u = req.caller();
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("isSet", MoneyRoutes.isSet(st, u));
            p.put("freeChatNum", u.freeChatNum);
            p.put("singleChatPrice", u.singleChatPrice);
            p.put("freeVoiceNum", u.freeVoiceNum);
            p.put("minuteVoicePrice", u.minuteVoicePrice);
            return p;
        });
    }
}
