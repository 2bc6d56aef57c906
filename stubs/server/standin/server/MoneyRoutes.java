// Stand-in for the app's backend server, which can't be had: money (coins, packages, payment orders, VIP, the gift catalogue, gifts bought, given and held, profit, withdrawals, chat prices).
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Payment orders are created unpaid and stay so: only a test's or run's own call to
 * {@link #markPaid} (the billing service's word) pays one, which credits its coins or VIP days.
 */
public final class MoneyRoutes {
    private MoneyRoutes() {
    }

    /** GoldEntity (a coin package), and VipPriceEntity (vipDay, rmb, gold) for VIP packages. */
    public static class Pack {
        public final String id, rmb, gold, vipDay;

        Pack(String id, String rmb, String gold, String vipDay) {
            this.id = id;
            this.rmb = rmb;
            this.gold = gold;
            this.vipDay = vipDay;
        }
    }

    /** GiftEntity of the catalogue. */
    public static class Gift {
        public final int id, needGold, convertibleGold;
        public final String giftName, giftPic, giftGif, status = "上架";

        Gift(int id, String name, int needGold, int convertibleGold) {
            this.id = id;
            this.giftName = name;
            this.needGold = needGold;
            this.convertibleGold = convertibleGold;
            this.giftPic = "http://127.0.0.1/gift/" + id + ".png";
            this.giftGif = "http://127.0.0.1/gift/" + id + ".gif";
        }
    }

    /** A gift a user holds (received, not yet converted). */
    public static class Held {
        public final int id, giftId;
        public final String fromId;

        Held(int id, int giftId, String fromId) {
            this.id = id;
            this.giftId = giftId;
            this.fromId = fromId;
        }
    }

    /** WalletEntity: one row of a coin, profit or withdrawal log. */
    public static class Op {
        public String id, opTime, opType, opValue, sourceName, userId;
    }

    public static class Order {
        public int id;
        public String userId, channel;
        public Pack pack;
        public boolean vip, paid;
    }

    /** LastWithdraw. */
    public static class Withdrawal {
        public String accountNumber, accountType, applyTime, serialNumber, status = "审核中";
        public int extendId, id, rmb, userId;
    }

    public static final List<Pack> GOLD = Arrays.asList(new Pack("1", "6", "60", null), new Pack("2", "30", "300", null),
            new Pack("3", "98", "980", null));
    public static final List<Pack> VIP = Arrays.asList(new Pack("11", "30", "0", "30"), new Pack("12", "78", "0", "90"),
            new Pack("13", "138", "0", "180"));
    public static final List<Pack> GOLD_VIP = Arrays.asList(new Pack("21", "0", "100", "7"), new Pack("22", "0", "300", "30"));
    public static final List<Gift> GIFTS = Arrays.asList(new Gift(1, "玫瑰", 10, 8), new Gift(2, "香水", 50, 40),
            new Gift(3, "跑车", 500, 400));
    /** GoldCoinConfig: type 2 free messages, 3 coins a message, 4 free call minutes, 5 coins a minute; one..two. */
    static final int[][] PRICE_RANGES = {{2, 0, 10}, {3, 1, 100}, {4, 0, 10}, {5, 1, 200}};
    /** The inviter's share of what an invitee pays, as profit in yuan. */
    static final BigDecimal COMMISSION = new BigDecimal("0.1");
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static void register(SweetServer s, final Store st) {
        s.route("gift/balance", req -> req.caller().golds);
        s.route("gift/profit", req -> req.caller().profit);
        s.route("user/banner", req -> {
            String type = req.require("bannerType");
            Map<String, String> b = new LinkedHashMap<String, String>();
            b.put("img", "http://127.0.0.1/banner/" + type + ".png");
            b.put("title", type.equals("1") ? "会员特权" : "充值有礼");
            b.put("type", "跳转到内部页面");
            b.put("url", type.equals("1") ? "<p>会员可查看谁喜欢我</p>" : "<p>首次充值送金币</p>");
            return Arrays.asList(b);
        });
        s.route("pay/goldConfig", req -> GOLD);
        s.route("pay/vipConfig", req -> VIP);
        s.route("pay/goldConvertVipConfig", req -> GOLD_VIP);

        s.route("pay/goldBuyVip", req -> {
            User u = req.caller();
            Pack p = pack(GOLD_VIP, req.require("id"));
            addGold(st, u, -Integer.parseInt(p.gold), "兑换会员", p.vipDay + "天会员");
            extendVip(st, u, Integer.parseInt(p.vipDay));
            return "兑换成功";
        });

        s.route("pay/tenpayBuyGold", req -> wxOrder(st, order(req.caller(), pack(GOLD, req.require("goldId")), false, "微信")));
        s.route("pay/tenpayBuyVip", req -> wxOrder(st, order(req.caller(), pack(VIP, req.require("vipId")), true, "微信")));
        s.route("pay/alipayBuyGold", req -> aliOrder(order(req.caller(), pack(GOLD, req.require("goldId")), false, "支付宝")));
        s.route("pay/alipayBuyVip", req -> aliOrder(order(req.caller(), pack(VIP, req.require("vipId")), true, "支付宝")));
        s.route("pay/payStatusById", req -> {
            Order o = find(st, Integer.parseInt(req.require("chanpayOrderId")));
            if (o == null || !o.userId.equals(req.caller().id)) throw new Fail(1, "订单不存在");
            return Collections.singletonMap("status", o.paid ? "成功" : "未支付");
        });

        s.route("gift/myGoldOpLog", req -> page(req, req.caller().goldLog));
        s.route("gift/myProfitOpLog", req -> page(req, req.caller().profitLog));
        s.route("gift/myWithdrawOpLog", req -> page(req, req.caller().withdrawLog));

        // ---- the catalogue; buying one for `userId`, or giving one I hold (a catalogue id, as myGifts shows them) ----
        s.route("gift/list", req -> GIFTS);
        s.route("gift/giveBuyGifts", req -> {
            User u = req.caller(), to = DiscoverRoutes.target(st, u, req.require("userId"), "不能给自己送礼物");
            Gift g = gift(Integer.parseInt(req.require("giftId")));
            addGold(st, u, -g.needGold, "购买礼物", g.giftName);
            receiveGift(to, g.id, u);
            return "赠送成功";
        });
        s.route("gift/giveMyGifts", req -> {
            User u = req.caller(), to = DiscoverRoutes.target(st, u, req.require("userId"), "不能给自己送礼物");
            for (Held h : u.gifts) {
                if (String.valueOf(h.giftId).equals(req.require("id"))) {
                    u.gifts.remove(h);
                    receiveGift(to, h.giftId, u);
                    return "赠送成功";
                }
            }
            throw new Fail(1, "礼物不存在");
        });

        // ---- gifts held: grouped by gift, or one row each to convert ----
        s.route("gift/myGifts", req -> {
            Map<Integer, Map<String, Object>> rows = new LinkedHashMap<Integer, Map<String, Object>>();
            for (Held h : req.caller().gifts) {
                Map<String, Object> row = rows.get(h.giftId);
                if (row == null) rows.put(h.giftId, row = giftRow(gift(h.giftId), h.giftId, 0));
                row.put("qty", String.valueOf(Integer.parseInt((String) row.get("qty")) + 1));
            }
            return new ArrayList<Map<String, Object>>(rows.values());
        });
        s.route("gift/convertMyGifts", req -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Held h : req.caller().gifts) rows.add(giftRow(gift(h.giftId), h.id, 1));
            return rows;
        });
        s.route("gift/convertGold", req -> {
            User u = req.caller();
            List<Held> chosen = new ArrayList<Held>();
            for (String id : req.require("ids").split(",")) {
                Held h = null;
                for (Held x : u.gifts) if (String.valueOf(x.id).equals(id.trim())) h = x;
                if (h == null || chosen.contains(h)) throw new Fail(1, "礼物不存在");
                chosen.add(h);
            }
            int sum = 0;
            for (Held h : chosen) sum += gift(h.giftId).convertibleGold;
            u.gifts.removeAll(chosen);
            addGold(st, u, sum, "礼物兑换", chosen.size() + "件礼物");
            return "兑换成功";
        });

        // ---- profit and withdrawals (the profit is held as soon as a withdrawal is asked for) ----
        s.route("extend/checkWithdrawal", req -> {
            if (pending(req.caller()) != null) throw new Fail(1, "您有一笔提现正在审核中");
            return "t";
        });
        s.route("extend/lastProfitWithdraw", req -> {
            List<Withdrawal> w = req.caller().withdrawals;
            return w.isEmpty() ? null : w.get(w.size() - 1);
        });
        s.route("extend/withdrawal", req -> {
            User u = req.caller();
            String name = req.require("name"), number = req.require("accountNumber"), type = req.require("accountType");
            BigDecimal rmb;
            try {
                rmb = new BigDecimal(req.require("rmb"));
            } catch (NumberFormatException e) {
                throw new Fail(1, "提现金额错误");
            }
            if (rmb.compareTo(BigDecimal.TEN) < 0) throw new Fail(1, "提现金额最低10元");
            if (pending(u) != null) throw new Fail(1, "您有一笔提现正在审核中");
            BigDecimal profit = new BigDecimal(u.profit);
            if (rmb.compareTo(profit) > 0) throw new Fail(1, "可提现收益不足");
            u.profit = profit.subtract(rmb).setScale(2, RoundingMode.HALF_UP).toPlainString();
            Withdrawal w = new Withdrawal();
            w.id = NEXT_ID.getAndIncrement();
            w.userId = Integer.parseInt(u.id);
            w.extendId = w.userId;
            w.accountNumber = number;
            w.accountType = type;
            w.applyTime = st.nowText();
            w.serialNumber = "W" + w.id;
            w.rmb = rmb.intValue();
            u.withdrawals.add(w);
            log(st, u.withdrawLog, u, type + "提现（" + w.status + "）", "-" + rmb.toPlainString(), name);
            return "已提交";
        });

        // ---- chat prices ----
        s.route("reshen/getGoldCoinConfig", req -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int[] r : PRICE_RANGES) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("type", r[0]);
                row.put("one", String.valueOf(r[1]));
                row.put("two", String.valueOf(r[2]));
                rows.add(row);
            }
            return rows;
        });
        s.route("reshen/optUpdateConfig", req -> {
            User u = req.caller();
            if (isSet(st, u) != 0) throw new Fail(1, "充值180天的会员包即可设置聊天费用");
            int[] v = new int[4];
            String[] names = {"freeChatNum", "singleChatPrice", "freeVoiceNum", "minuteVoicePrice"};
            for (int i = 0; i < 4; i++) {
                try {
                    v[i] = Integer.parseInt(req.require(names[i]));
                } catch (NumberFormatException e) {
                    throw new Fail(1, names[i] + "不是整数");
                }
                if (v[i] < PRICE_RANGES[i][1] || v[i] > PRICE_RANGES[i][2]) {
                    throw new Fail(1, names[i] + "超出范围");
                }
            }
            u.freeChatNum = v[0];
            u.singleChatPrice = v[1];
            u.freeVoiceNum = v[2];
            u.minuteVoicePrice = v[3];
            return "设置成功";
        });
    }

    // ---- for other routes, tests and runs ----

    /** UserPermission.isSet: 0 while the user may set chat prices, else 1 (the app then offers VIP). */
    public static int isSet(Store st, User u) {
        return st.now() < u.setPricesUntil ? 0 : 1;
    }

    /** Changes the user's coins by delta (too few coins for a charge: Fail 2 "金币不足") and logs it. */
    public static void addGold(Store st, User u, int delta, String opType, String sourceName) {
        int golds = Integer.parseInt(u.golds);
        if (golds + delta < 0) throw new Fail(2, "金币不足");
        u.golds = String.valueOf(golds + delta);
        log(st, u.goldLog, u, opType, String.valueOf(delta), sourceName);
    }

    /** The user receives one gift of the catalogue. */
    public static void receiveGift(User to, int giftId, User from) {
        gift(giftId);
        to.gifts.add(new Held(NEXT_ID.getAndIncrement(), giftId, from == null ? "" : from.id));
    }

    /** The billing service reports the order paid: its coins or VIP days are credited once. */
    public static void markPaid(SweetServer s, int orderId) {
        Store st = s.store();
        synchronized (st) {
            Order o = find(st, orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            if (o.paid) return;
            o.paid = true;
            User u = st.userById(o.userId);
            if (o.vip) {
                extendVip(st, u, Integer.parseInt(o.pack.vipDay));
                if (Integer.parseInt(o.pack.vipDay) >= 180) u.setPricesUntil = st.now() + 180L * 86400000L;
            } else {
                addGold(st, u, Integer.parseInt(o.pack.gold), o.channel + "充值", o.pack.rmb + "元");
            }
            User inviter = u.promoCode.isEmpty() ? null : st.userByInvitationCode(u.promoCode);
            if (inviter != null) {
                BigDecimal share = new BigDecimal(o.pack.rmb).multiply(COMMISSION).setScale(2, RoundingMode.HALF_UP);
                inviter.profit = new BigDecimal(inviter.profit).add(share).setScale(2, RoundingMode.HALF_UP).toPlainString();
                log(st, inviter.profitLog, inviter, "推广收益", share.toPlainString(), u.nickName);
            }
        }
    }

    /** Id of the user's latest payment order, or -1. */
    public static int lastOrder(SweetServer s, User u) {
        synchronized (s.store()) {
            return u.orders.isEmpty() ? -1 : u.orders.get(u.orders.size() - 1).id;
        }
    }

    // ---- internals ----

    static Gift gift(int id) {
        for (Gift g : GIFTS) if (g.id == id) return g;
        throw new Fail(1, "礼物不存在");
    }

    private static Map<String, Object> giftRow(Gift g, int id, int qty) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", id);
        row.put("giftName", g.giftName);
        row.put("giftPic", g.giftPic);
        row.put("giftGif", g.giftGif);
        row.put("needGold", g.needGold);
        row.put("convertibleGold", g.convertibleGold);
        row.put("status", g.status);
        row.put("qty", String.valueOf(qty));
        return row;
    }

    private static Pack pack(List<Pack> list, String id) {
        for (Pack p : list) if (p.id.equals(id)) return p;
        throw new Fail(1, "套餐不存在");
    }

    private static Order order(User u, Pack p, boolean vip, String channel) {
        Order o = new Order();
        o.id = NEXT_ID.getAndIncrement();
        o.userId = u.id;
        o.pack = p;
        o.vip = vip;
        o.channel = channel;
        u.orders.add(o);
        return o;
    }

    private static Order find(Store st, int id) {
        for (User u : st.usersById.values()) for (Order o : u.orders) if (o.id == id) return o;
        return null;
    }

    private static Map<String, String> wxOrder(Store st, Order o) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("appid", "YOUR_WECHAT_APP_ID");
        m.put("partnerid", "1900000109");
        m.put("prepayid", "wx" + o.id);
        m.put("packageValue", "Sign=WXPay");
        m.put("noncestr", st.newToken());
        m.put("timestamp", String.valueOf(st.now() / 1000));
        m.put("sign", Integer.toHexString(("wx" + o.id + o.pack.rmb).hashCode()));
        return m;
    }

    private static Map<String, String> aliOrder(Order o) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("alipayOrderId", String.valueOf(o.id));
        m.put("orderString", "out_trade_no=" + o.id + "&total_amount=" + o.pack.rmb + "&subject=" + (o.vip ? "vip" : "gold"));
        return m;
    }

    private static void extendVip(Store st, User u, int days) {
        long from = st.now();
        try {
            if (u.vipEndTime != null && !u.vipEndTime.isEmpty()) {
                from = Math.max(from, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(u.vipEndTime).getTime());
            }
        } catch (java.text.ParseException e) {
            // an unreadable end counts as none
        }
        u.vipEndTime = st.formatTime(from + days * 86400000L);
    }

    private static Withdrawal pending(User u) {
        for (Withdrawal w : u.withdrawals) if (w.status.equals("审核中")) return w;
        return null;
    }

    private static void log(Store st, List<Op> to, User u, String type, String value, String source) {
        Op op = new Op();
        op.id = String.valueOf(NEXT_ID.getAndIncrement());
        op.opTime = st.nowText();
        op.opType = type;
        op.opValue = value;
        op.sourceName = source;
        op.userId = u.id;
        to.add(op);
    }

    /** Newest first, the requested page (Req.page). */
    private static List<Op> page(Req req, List<Op> all) {
        List<Op> newest = new ArrayList<Op>(all);
        Collections.reverse(newest);
        return req.page(newest);
    }
}
