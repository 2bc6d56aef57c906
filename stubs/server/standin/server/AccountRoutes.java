// Stand-in for the app's backend server, which can't be had: account routes (login, SMS codes, register, passwords, own profile, hobbies).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        // ---- login ----
        s.route("user/login", req -> {
            User u = st.userByPhone(req.require("phoneNumber"));
            String pass = req.param("pass");
            if (u == null || pass == null || !pass.equals(u.pass)) throw new Fail(1, "账号或密码错误");
            return st.issueToken(u);
        });

        s.route("user/weChatLogin", req -> {
            String name = req.param("name");
            User u = st.usersByOpenId.get(req.require("openId"));
            if (u == null) throw new Fail(-2, "该微信未绑定手机号");
            if (name != null && !name.isEmpty()) u.weChatName = name;
            return st.issueToken(u);
        });

        // ---- SMS codes: key = DES("phoneNumber=<tel>") ----
        s.route("user/sendCode", req -> {
            String phone = phoneFromKey(req, "phoneNumber");
            if (st.userByPhone(phone) != null) throw new Fail(2, "该手机号已注册");
            st.sendSmsCode(phone);
            return "验证码已发送";
        });

        s.route("user/forgetPwd", req -> {
            String phone = phoneFromKey(req, "phoneNumber");
            if (st.userByPhone(phone) == null) throw new Fail(2, "该手机号未注册");
            st.sendSmsCode(phone);
            return "验证码已发送";
        });

        s.route("user/validateCode", req -> {
            String phone = req.require("phoneNumber");
            if (!st.consumeSmsCode(phone, req.require("code"))) throw new Fail(1, "验证码错误");
            st.verifiedPhones.add(phone);
            return "验证成功";
        });

        // ---- register / reset (need a validated code for the phone) ----
        s.route("user/register", req -> {
            String phone = req.require("phoneNumber");
            String pass = checkPassword(req.param("pass"));
            String openId = req.param("openId");
            if (st.userByPhone(phone) != null) throw new Fail(2, "该手机号已注册");
            if (!st.verifiedPhones.contains(phone)) throw new Fail(1, "请先验证手机号");
            if (openId != null && !openId.isEmpty() && st.usersByOpenId.containsKey(openId)) {
                throw new Fail(1, "该微信已绑定其他手机号");
            }
            st.verifiedPhones.remove(phone);
            User u = st.createUser(phone, pass);
            if (openId != null && !openId.isEmpty()) st.bindOpenId(u, openId, req.param("weChatName"));
            return st.issueToken(u);
        });

        s.route("user/resetPwd", req -> {
            String phone = req.require("phoneNumber");
            String pass = checkPassword(req.param("pass"));
            User u = st.userByPhone(phone);
            if (u == null) throw new Fail(2, "该手机号未注册");
            if (!st.verifiedPhones.remove(phone)) throw new Fail(1, "请先验证手机号");
            u.pass = pass;
            u.mustChangePassword = false;
            u.updateDate = st.nowText();
            st.revokeToken(u);
            return "密码重置成功";
        });

        // ---- after login ----
        s.route("archive/check", req -> {
            User u = req.caller();
            return filled(u.nickName) && filled(u.gender) && filled(u.birthday) ? "t" : "f";
        });

        s.route("archive/neededChange", req -> req.caller().mustChangePassword ? "是" : "否");

        s.route("mine/checkOldPwd", req -> {
            User u = req.caller();
            if (!req.require("oldPwd").equals(u.pass)) throw new Fail(1, "原密码错误");
            return "原密码正确";
        });

        s.route("mine/changePwd", req -> {
            User u = req.caller();
            String oldPwd = req.require("oldPwd");
            String newPwd = checkPassword(req.param("newPwd"));
            if (!oldPwd.equals(u.pass)) throw new Fail(1, "原密码错误");
            u.pass = newPwd;
            u.mustChangePassword = false;
            u.updateDate = st.nowText();
            return "修改成功";
        });

        s.route("archive/info", req -> req.caller());

        s.route("archive/improve", req -> {
            User u = req.caller();
            String gender = req.param("gender");
            if (filled(gender) && !gender.equals("男") && !gender.equals("女")) throw new Fail(1, "性别只能是男或女");
            // invitationCode is the inviter's code; the caller's own code (sent back by the
            // profile screen) changes nothing, and the inviter is recorded once.
            String code = req.param("invitationCode");
            User inviter = null;
            if (filled(code) && !code.trim().equalsIgnoreCase(u.invitationCode) && u.promoCode.isEmpty()) {
                inviter = st.userByInvitationCode(code.trim());
                if (inviter == null) throw new Fail(1, "邀请码不存在");
            }
            if (req.param("address") != null) u.address = req.param("address");
            if (req.param("birthday") != null) u.birthday = req.param("birthday");
            if (gender != null) u.gender = gender;
            if (req.param("job") != null) u.job = req.param("job");
            if (req.param("nickName") != null) u.nickName = req.param("nickName");
            if (req.param("photo") != null) u.photo = req.param("photo");
            if (req.param("signature") != null) u.signature = req.param("signature");
            if (inviter != null) u.promoCode = inviter.invitationCode;
            if (req.param("shieldNumber") != null) u.shileds = shields(st, u, req.param("shieldNumber"));
            u.updateDate = st.nowText();
            return "保存成功";
        });

        // ---- hobbies ----
        // isChecked marks the caller's own.
        s.route("archive/hobbys", req -> {
            User u = req.caller();
            Gson gson = new Gson();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (Store.Hobby h : st.hobbies) {
                JsonObject o = gson.toJsonTree(h).getAsJsonObject();
                o.addProperty("isChecked", u.hobbyIds.contains(h.id));
                out.add(o);
            }
            return out;
        });

        s.route("archive/saveHobbys", req -> {
            User u = req.caller();
            Set<Integer> ids = new LinkedHashSet<Integer>();
            String raw = req.param("hobbyIds");
            for (String part : raw == null ? new String[0] : raw.split(",")) {
                if (part.trim().isEmpty()) continue;
                try {
                    ids.add(Integer.valueOf(part.trim()));
                } catch (NumberFormatException e) {
                    throw new Fail(1, "兴趣爱好不存在: " + part.trim());
                }
            }
            List<String> titles = new ArrayList<String>();
            for (Integer id : ids) {
                Store.Hobby h = st.hobby(id);
                if (h == null) throw new Fail(1, "兴趣爱好不存在: " + id);
                titles.add(h.title);
            }
            u.hobbyIds = new ArrayList<Integer>(ids);
            u.tags = String.join(",", titles);
            u.updateDate = st.nowText();
            return "保存成功";
        });
    }

    /** Decrypts the `key` parameter and returns the phone from "<field>=<tel>". */
    static String phoneFromKey(Req req, String field) {
        String plain = Des.decrypt(req.require("key"));
        if (plain == null || !plain.startsWith(field + "=")) throw new Fail(3, "参数key无效");
        String phone = plain.substring(field.length() + 1).trim();
        if (!phone.matches("\\+?\\d{5,15}")) throw new Fail(3, "手机号格式不正确");
        return phone;
    }

    static String checkPassword(String pass) {
        if (pass == null || pass.length() < 6 || pass.length() > 20) throw new Fail(1, "密码须为6-20位");
        return pass;
    }

    static boolean filled(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Replaces the list from comma-joined numbers, keeping the id of a number already listed. */
    private static List<User.Shiled> shields(Store st, User u, String joined) {
        List<User.Shiled> out = new ArrayList<User.Shiled>();
        Set<String> seen = new LinkedHashSet<String>();
        for (String n : joined.split(",")) {
            n = n.trim();
            if (n.isEmpty() || !seen.add(n)) continue;
            User.Shiled old = null;
            for (User.Shiled sh : u.shileds) if (sh.shieldNumber.equals(n)) old = sh;
            out.add(old != null ? old : new User.Shiled(st.nextShieldId(), n, Integer.parseInt(u.id)));
        }
        return out;
    }
}
