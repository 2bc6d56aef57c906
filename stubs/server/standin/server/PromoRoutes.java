// Stand-in for the app's backend server, which can't be had: promotion routes (invitation code, invitees, ambassador application).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PromoRoutes {
    private PromoRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        s.route("extend/simpleCode", req -> req.caller().invitationCode);

        // InviteEntity rows of the users who registered with the caller's code; "certified" = verified (identId set).
        s.route("extend/simpleInvited", req -> invitees(st, req, false));
        s.route("extend/invited", req -> invitees(st, req, false));
        s.route("extend/invitedAndCertified", req -> invitees(st, req, true));

        // Ambassador application: "t" once applied; the code is given when approved (User.promoApproved, set by a test).
        s.route("extend/apply", req -> {
            User u = req.caller();
            req.require("contactNumber");
            String name = req.require("realName"), weChat = req.require("weChat");
            if (u.promoApplied) throw new Fail(1, "已提交申请，请等待审核");
            u.promoApplied = true;
            u.promoRealName = name;
            u.promoWeChat = weChat;
            return "提交成功";
        });
        s.route("extend/check", req -> req.caller().promoApplied ? "t" : "f");
        s.route("extend/promoName", req -> req.caller().promoRealName == null ? "" : req.caller().promoRealName);
        s.route("extend/promoCode", req -> {
            User u = req.caller();
            return u.promoApplied && u.promoApproved ? u.invitationCode : "";
        });
    }

    private static List<Map<String, String>> invitees(Store st, Req req, boolean certified) {
        User me = req.caller();
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        for (User u : st.usersById.values()) {
            if (!u.promoCode.equalsIgnoreCase(me.invitationCode) || certified && u.identId.isEmpty()) continue;
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("createDate", u.createDate);
            row.put("nickName", u.nickName);
            row.put("photo", u.photo);
            all.add(0, row); // newest first
        }
        return req.page(all);
    }
}
