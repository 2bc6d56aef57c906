// Stand-in for the app's backend server, which can't be had: the "me" tab's routes (uploads, album, contact, supplement, voice, asset, push switches, logout, phone change, feedback).
package standin.server;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register(SweetServer s, final Store st, HttpServer http) {
        // ---- files: stored in memory, served back at GET /files/<name> ----
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        http.createContext("/files/", ex -> {
            byte[] b;
            synchronized (st) {
                b = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            }
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
            ex.close();
        });
        s.route("file/upload", req -> {
            byte[] b = req.file("upload");
            if (b == null || b.length == 0) throw new Fail(1, "请选择文件");
            String given = req.fileName("upload");
            String name = (files.size() + 1) + "_" + (given == null ? "file" : given.replaceAll("[^\\w.-]", "_"));
            files.put(name, b);
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
        });

        // ---- album: AlbumEntity ids are positions (1-based) ----
        s.route("album/myImgs", req -> album(req.caller()));
        s.route("album/addImg", req -> {
            User u = req.caller();
            if (u.album.size() >= 10) throw new Fail(1, "相册最多10项");
            u.album.add(req.require("picUrl"));
            return "添加成功";
        });
        s.route("album/deleteImg", req -> {
            User u = req.caller();
            int id = Integer.parseInt(req.require("imgId"));
            if (id < 1 || id > u.album.size()) throw new Fail(1, "图片不存在");
            u.album.remove(id - 1);
            return "删除成功";
        });

        // ---- profile ----
        s.route("archive/saveContact", req -> {
            User u = req.caller();
            u.contactName = req.require("contactName");
            u.contactPhone = req.require("contactPhone");
            return "保存成功";
        });
        s.route("archive/supplement", req -> {
            User u = req.caller();
            User.Supplement sup = new User.Supplement();
            sup.drink = req.require("drink");
            sup.edu = req.require("edu");
            sup.height = req.require("height");
            sup.income = req.require("income");
            sup.marriage = req.require("marriage");
            sup.shape = req.require("shape");
            sup.smoke = req.require("smoke");
            sup.id = sup.userId = Integer.parseInt(u.id);
            u.supplement = sup;
            return "保存成功";
        });

        // ---- voice introduction ----
        s.route("reshen/getPermissions", req -> {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            User u = req.caller();
            p.put("voiceUrl", u.voiceUrl == null ? "" : u.voiceUrl);
            p.put("isSet", MoneyRoutes.isSet(st, u));
            p.put("freeChatNum", u.freeChatNum);
            p.put("singleChatPrice", u.singleChatPrice);
            p.put("freeVoiceNum", u.freeVoiceNum);
            p.put("minuteVoicePrice", u.minuteVoicePrice);
            // The showcase (isWindow 2) comes with a running membership.
            String end = u.vipEndTime;
            p.put("isWindow", end != null && end.compareTo(st.nowText()) > 0 ? 2 : 1);
            return p;
        });
        s.route("reshen/optUpdateVoice", req -> {
            req.caller().voiceUrl = req.require("voiceUrl");
            return "上传成功";
        });
        s.route("reshen/optDeleteVoice", req -> {
            User u = req.caller();
            if (u.voiceUrl == null || u.voiceUrl.isEmpty()) throw new Fail(1, "没有语音介绍");
            u.voiceUrl = null;
            return "删除成功";
        });

        // ---- asset: -1 until saved ----
        s.route("mine/asset", req -> {
            User u = req.caller();
            if (u.jobUnit == null) throw new Fail(-1, "未填写资产信息");
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("carCertificate", u.carCertificate);
            a.put("houseCertificate", u.houseCertificate);
            a.put("id", u.id);
            a.put("jobUnit", u.jobUnit);
            a.put("userId", u.id);
            return a;
        });
        s.route("mine/saveAsset", req -> {
            User u = req.caller();
            u.jobUnit = req.require("jobUnit");
            u.houseCertificate = req.param("houseCertificate") == null ? "" : req.param("houseCertificate");
            u.carCertificate = req.param("carCertificate") == null ? "" : req.param("carCertificate");
            u.assetId = u.jobUnit.isEmpty() || u.houseCertificate.isEmpty() || u.carCertificate.isEmpty() ? "" : u.id;
            return "保存成功";
        });

        // ---- settings ----
        s.route("mine/turn", req -> {
            User u = req.caller();
            String v = req.require("onOrOff");
            if (!v.equals("开启") && !v.equals("关闭")) throw new Fail(1, "onOrOff只能是开启或关闭");
            switch (req.require("turnType")) {
                case "newFollowPush": u.newFollowPush = v; break;
                case "newMsgPush": u.newMsgPush = v; break;
                default: throw new Fail(1, "turnType无效");
            }
            return "设置成功";
        });
        s.route("reshen/optLogout", req -> {
            st.revokeToken(req.caller());
            return "退出成功";
        });
        s.route("mine/saveFeedback", req -> {
            User u = req.caller();
            u.feedback.add(req.require("content") + " / " + req.param("contact"));
            return "提交成功";
        });

        // ---- phone change: code to the old phone, then the new phone's code, then a password ----
        s.route("mine/changeMobilePhone", req -> {
            st.sendSmsCode(req.caller().phoneNumber);
            return "验证码已发送";
        });
        s.route("mine/validateCode", req -> {
            User u = req.caller();
            if (!st.consumeSmsCode(u.phoneNumber, req.require("code"))) throw new Fail(1, "验证码错误");
            u.oldPhoneChecked = true;
            return "验证成功";
        });
        s.route("mine/checkNewPhone", req -> {
            User u = req.caller();
            String phone = AccountRoutes.phoneFromKey(req, "newPhoneNumber");
            if (!u.oldPhoneChecked) throw new Fail(2, "请先验证原手机号");
            if (st.userByPhone(phone) != null) throw new Fail(2, "该手机号已注册");
            st.sendSmsCode(phone);
            return "验证码已发送";
        });
        s.route("mine/validateNewPhoneCode", req -> {
            User u = req.caller();
            String phone = req.require("newPhoneNumber");
            if (!u.oldPhoneChecked) throw new Fail(2, "请先验证原手机号");
            if (!st.consumeSmsCode(phone, req.require("code"))) throw new Fail(1, "验证码错误");
            u.newPhoneChecked = phone;
            return "验证成功";
        });
        s.route("mine/changeNewPhoneSetPwd", req -> {
            User u = req.caller();
            String phone = req.require("newPhoneNumber");
            String pass = AccountRoutes.checkPassword(req.param("pass"));
            if (!phone.equals(u.newPhoneChecked)) throw new Fail(1, "请先验证新手机号");
            if (st.userByPhone(phone) != null) throw new Fail(2, "该手机号已注册");
            st.usersByPhone.remove(u.phoneNumber);
            u.phoneNumber = phone;
            st.usersByPhone.put(phone, u);
            u.pass = pass;
            u.oldPhoneChecked = false;
            u.newPhoneChecked = null;
            u.updateDate = st.nowText();
            return "修改成功";
        });
    }

    /** AlbumEntity rows of the user's photos (album/myImgs, and txUserImgs of a homepage). */
    static List<Map<String, Object>> album(User u) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String url : u.album) {
            Map<String, Object> img = new LinkedHashMap<String, Object>();
            img.put("createDate", u.updateDate);
            img.put("id", out.size() + 1);
            img.put("picUrl", url);
            img.put("userId", Integer.parseInt(u.id));
            out.add(img);
        }
        return out;
    }
}
