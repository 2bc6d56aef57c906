// Stand-in for the app's backend server, which can't be had: chat charging (free counts and prices of the one written to) and the sent-message count.
package standin.server;

import java.util.HashMap;
import java.util.Map;

final class ChatRoutes {
    private ChatRoutes() {
    }

    /** "<day>:<payer>:<target>:<optType>" -> free uses taken that day. */
    private final Map<String, Integer> used = new HashMap<String, Integer>();

    static void register(SweetServer s, final Store st) {
        final ChatRoutes c = new ChatRoutes();
        s.route("reshen/getSurplusNum", req -> {
            req.caller();
            User a = DiscoverRoutes.user(st, req.require("aUserId")), b = DiscoverRoutes.user(st, req.require("bUserId"));
            Map<String, Integer> n = new HashMap<String, Integer>();
            n.put("abChat", c.freeLeft(st, a, b, 1));
            n.put("abVideo", c.freeLeft(st, a, b, 2));
            n.put("baChat", c.freeLeft(st, b, a, 1));
            n.put("baVideo", c.freeLeft(st, b, a, 2));
            n.put("abChatMoney", b.singleChatPrice);
            n.put("abVideoMoney", b.minuteVoicePrice);
            n.put("baChatMoney", a.singleChatPrice);
            n.put("baVideoMoney", a.minuteVoicePrice);
            return n;
        });

        // optType 1 = a message, 2 = a call minute. A free use answers 1000 with the free count left.
        s.route("reshen/optPay", req -> {
            User u = req.caller();
            User to = DiscoverRoutes.user(st, req.require("beUserId"));
            String type = req.require("optType");
            if (!type.equals("1") && !type.equals("2")) throw new Fail(1, "optType错误");
            int t = Integer.parseInt(type);
            int left = c.freeLeft(st, u, to, t);
            if (left > 0) {
                c.used.merge(c.key(st, u, to, t), 1, Integer::sum);
                throw new Fail(1000, "免费次数", left - 1);
            }
            int price = t == 1 ? to.singleChatPrice : to.minuteVoicePrice;
            MoneyRoutes.addGold(st, u, -price, t == 1 ? "私信" : "语音通话", to.nickName);
            return "扣费成功";
        });

        s.route("hb/sendMsg", req -> {
            User u = req.caller();
            u.lastSendMsgTime = st.nowText();
            return String.valueOf(++u.sentMessages);
        });
    }

    private String key(Store st, User payer, User to, int type) {
        return st.nowText().substring(0, 10) + ":" + payer.id + ":" + to.id + ":" + type;
    }

    private int freeLeft(Store st, User payer, User to, int type) {
        int free = type == 1 ? to.freeChatNum : to.freeVoiceNum;
        return Math.max(0, free - used.getOrDefault(key(st, payer, to, type), 0));
    }
}
