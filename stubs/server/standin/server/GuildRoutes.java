// Stand-in for the app's backend server, which can't be had: guilds (from guilds.txt), memberships and the goods of each user's showcase.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GuildRoutes {
    /** LabourUnion (the fields the app reads). */
    static class Guild {
        String id, name, level, addTime, companyLogo, introductionHtml;
        int baseMembers, userNum;
        Integer nowState;
    }

    /** ProductModel.Product. */
    static class Goods {
        String id, itemId, itemImgUrl = "", itemName, itemPrice = "", linkUrl, itemDetailUrl, name, sort, userId;
    }

    private final List<Guild> guilds = new ArrayList<Guild>();
    /** user id → guild id */
    private final Map<String, String> memberOf = new LinkedHashMap<String, String>();
    /** Every user's goods, in showcase order per user. */
    private final List<Goods> goods = new ArrayList<Goods>();
    private int nextGoodsId = 1;

    private GuildRoutes() {
        for (String line : Store.dataLines("guilds.txt")) {
            String[] f = line.split("\\s*\\|\\s*", 7);
            Guild g = new Guild();
            g.id = f[0];
            g.name = f[1];
            g.level = f[2];
            g.addTime = f[3];
            g.baseMembers = Integer.parseInt(f[4]);
            g.companyLogo = f[5];
            g.introductionHtml = f[6];
            guilds.add(g);
        }
    }

    static void register(SweetServer s, final Store st) {
        final GuildRoutes r = new GuildRoutes();
        // LabourUnionModel: a member gets its guild (nowState 1 = member) and the others; else the guilds matching `conditions`.
        s.route("reshen/getGuildList", req -> {
            User u = req.caller();
            Guild mine = r.guild(r.memberOf.get(u.id));
            String q = mine != null || req.param("conditions") == null ? "" : req.param("conditions").trim();
            List<Guild> found = new ArrayList<Guild>();
            for (Guild g : r.guilds) if (g != mine && g.name.contains(q)) found.add(r.view(g, null));
            Map<String, Object> list = new LinkedHashMap<String, Object>();
            list.put("list", req.page(found));
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("isJoin", mine != null ? 1 : 0);
            if (mine != null) {
                list.put("nowGuild", r.view(mine, 1));
                list.put("nowState", 1);
                model.put("yesJoin", list);
            } else {
                list.put("isAdd", 1);
                model.put("noJoin", list);
            }
            return model;
        });
        s.route("reshen/optJoinGuild", req -> {
            User u = req.caller();
            Guild g = r.require(req);
            if (r.memberOf.containsKey(u.id)) throw new Fail(1, "您已加入公会");
            r.memberOf.put(u.id, g.id);
            return "加入成功";
        });
        s.route("reshen/optOutGuild", req -> {
            User u = req.caller();
            Guild g = r.require(req);
            if (!g.id.equals(r.memberOf.get(u.id))) throw new Fail(1, "您不是该公会成员");
            r.memberOf.remove(u.id);
            return "退出成功";
        });
        s.route("reshen/getGuildDetail", req -> {
            req.caller();
            return r.view(r.require(req), null);
        });

        // ProductModel of the caller's showcase, or of `userId`'s.
        s.route("reshen/getGoodsList", req -> {
            User u = req.caller();
            String owner = req.param("userId") == null || req.param("userId").isEmpty() ? u.id : req.param("userId");
            DiscoverRoutes.user(st, owner);
            List<Goods> own = r.goodsOf(owner);
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("count", own.size());
            model.put("goodsList", req.page(own));
            return model;
        });
        s.route("reshen/optAddGoods", req -> {
            User u = req.caller();
            Goods g = new Goods();
            g.linkUrl = req.require("linkUrl");
            g.itemDetailUrl = g.linkUrl;
            g.name = req.require("name");
            g.itemName = g.name;
            g.id = String.valueOf(r.nextGoodsId++);
            g.itemId = g.id;
            g.userId = u.id;
            g.sort = g.id;
            r.goods.add(g);
            return "添加成功";
        });
        s.route("reshen/optDeleteGoods", req -> {
            Goods g = r.ownGoods(req, "goodsId");
            r.goods.remove(g);
            return "删除成功";
        });
        // Swaps the places of two goods of the caller.
        s.route("reshen/optChangeGoodsSort", req -> {
            Goods a = r.ownGoods(req, "oneGoodsId"), b = r.ownGoods(req, "twoGoodsId");
            int i = r.goods.indexOf(a), j = r.goods.indexOf(b);
            r.goods.set(i, b);
            r.goods.set(j, a);
            String sort = a.sort;
            a.sort = b.sort;
            b.sort = sort;
            return "操作成功";
        });
    }

    private Guild guild(String id) {
        for (Guild g : guilds) if (g.id.equals(id)) return g;
        return null;
    }

    private Guild require(Req req) {
        Guild g = guild(req.require("guildId"));
        if (g == null) throw new Fail(1, "公会不存在");
        return g;
    }

    /** A copy with the member count of now and the given nowState. */
    private Guild view(Guild g, Integer nowState) {
        Guild v = new Guild();
        v.id = g.id;
        v.name = g.name;
        v.level = g.level;
        v.addTime = g.addTime;
        v.companyLogo = g.companyLogo;
        v.introductionHtml = g.introductionHtml;
        v.userNum = g.baseMembers;
        for (String gid : memberOf.values()) if (gid.equals(g.id)) v.userNum++;
        v.nowState = nowState;
        return v;
    }

    private List<Goods> goodsOf(String userId) {
        List<Goods> out = new ArrayList<Goods>();
        for (Goods g : goods) if (g.userId.equals(userId)) out.add(g);
        return out;
    }

    private Goods ownGoods(Req req, String param) {
        User u = req.caller();
        String id = req.require(param);
        for (Goods g : goods) if (g.id.equals(id) && g.userId.equals(u.id)) return g;
        throw new Fail(1, "商品不存在");
    }
}
