// Stand-in for the app's backend server, which can't be had: verification routes (real name and ID card, bank cards with their SMS code, WeChat binding).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AuthRoutes {
    private AuthRoutes() {
    }

    /** AuthEntity. */
    static class Auth {
        int id;
        String idCard, photoBack, photoFace, realName;
        int userId;
    }

    /** A bank card (BankCardEntity reads bankName and bkAcctNo). */
    static class Card {
        String bankName, bkAcctNo, cardType, mobNo;
    }

    static void register(SweetServer s, final Store st) {
        // By user id: the verified identity, the bound cards, the card waiting for its SMS code.
        final Map<String, Auth> auths = new HashMap<String, Auth>();
        final Map<String, List<Card>> cards = new HashMap<String, List<Card>>();
        final Map<String, Card> pending = new HashMap<String, Card>();
        s.route("auth/check", req -> {
            Auth a = auths.get(req.caller().id);
            return a == null ? "" : a.realName;
        });

        s.route("auth/add", req -> {
            User u = req.caller();
            String idCard = req.require("idCard").toUpperCase();
            String realName = req.require("realName");
            if (auths.containsKey(u.id)) throw new Fail(1, "已实名认证");
            if (!validIdCard(idCard)) throw new Fail(1, "身份证号不合法");
            Auth a = new Auth();
            a.id = auths.size() + 1;
            a.idCard = idCard;
            a.realName = realName;
            a.photoFace = req.require("photoFace");
            a.photoBack = req.require("photoBack");
            a.userId = Integer.parseInt(u.id);
            auths.put(u.id, a);
            u.identId = String.valueOf(a.id);
            return "认证成功";
        });

        s.route("auth/info", req -> {
            Auth a = auths.get(req.caller().id);
            if (a == null) throw new Fail(1, "未实名认证");
            return a;
        });

        s.route("auth/banks", req -> {
            List<Card> list = cards.get(req.caller().id);
            return list == null ? new ArrayList<Card>() : list;
        });

        // Sends the code to the card's phone; the card is bound once auth/verifyBankSMS gets it.
        s.route("auth/binding", req -> {
            User u = req.caller();
            if (!auths.containsKey(u.id)) throw new Fail(1, "请先进行实名认证");
            Card c = new Card();
            c.bankName = req.require("bankName");
            c.bkAcctNo = req.require("bkAcctNo");
            c.cardType = req.require("cardType");
            c.mobNo = req.require("mobNo");
            if (!c.bkAcctNo.matches("\\d{8,20}")) throw new Fail(1, "请输入8-20位的银行卡号");
            if (!c.mobNo.matches("1\\d{10}")) throw new Fail(1, "手机号不正确");
            pending.put(u.id, c);
            st.sendSmsCode(c.mobNo);
            return "验证码已发送";
        });

        s.route("auth/verifyBankSMS", req -> {
            User u = req.caller();
            Card c = pending.get(u.id);
            if (c == null) throw new Fail(1, "请先获取验证码");
            if (!st.consumeSmsCode(c.mobNo, req.require("smsCode"))) throw new Fail(1, "验证码错误");
            pending.remove(u.id);
            if (!cards.containsKey(u.id)) cards.put(u.id, new ArrayList<Card>());
            cards.get(u.id).add(c);
            return "绑定成功";
        });

        s.route("auth/isWeChat", req -> {
            User u = req.caller();
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("openId", u.openId == null ? "" : u.openId);
            m.put("name", u.weChatName == null ? "" : u.weChatName);
            return m;
        });

        s.route("auth/addWeChat", req -> {
            User u = req.caller();
            String openId = req.require("openId");
            User other = st.usersByOpenId.get(openId);
            if (other != null && other != u) throw new Fail(1, "该微信已绑定其他账号");
            st.bindOpenId(u, openId, req.param("name"));
            return "绑定成功";
        });
    }

    /** 18 characters: 17 digits and the check character of the mainland ID number. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }
}
