// Stand-in for the app's backend server, which can't be had: all server state (accounts, tokens, SMS codes, config, reference data).
package standin.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** Guard every access with synchronized (store); the server does so for each request. */
public class Store {
    public static final long CODE_TTL_MILLIS = 10 * 60 * 1000L;
    /** Folder of the data files, relative to the working directory. */
    public static final String DATA_DIR = "stubs/server/standin/server/";

    /** SysConfigEntity; settable by tests. */
    public static class SysConfig {
        public String authVipDay = "30";
        public String id = "1";
        public String money = "50";
        public String perfectVipDay = "20";
        public String shareVipDay = "10";
        public String shelfing = "0";
        public String platPhone = "4000000000";
    }

    /** HobbyEntity. */
    public static class Hobby {
        public int id;
        public String title;
        public String type;
    }

    /** SensitiveWord. */
    public static class SensitiveWord {
        public String addTime;
        public String id;
        public Integer state = 1;
        public String word;
    }

    static class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public final Map<String, User> usersById = new LinkedHashMap<String, User>();
    public final Map<String, User> usersByPhone = new HashMap<String, User>();
    public final Map<String, User> usersByToken = new HashMap<String, User>();
    public final Map<String, User> usersByOpenId = new HashMap<String, User>();
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    /** Phones whose SMS code was validated and not yet used by register/resetPwd. */
    public final Set<String> verifiedPhones = new HashSet<String>();
    public final SysConfig config = new SysConfig();
    public final List<Hobby> hobbies;
    public final List<SensitiveWord> sensitiveWords;
    public final Properties agreements;

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextShieldId = 1;

    public Store() {
        String loaded = formatTime(now());
        hobbies = new ArrayList<Hobby>();
        for (String line : dataLines("hobbies.txt")) {
            String[] f = line.split("\\|", 3);
            Hobby h = new Hobby();
            h.id = Integer.parseInt(f[0].trim());
            h.type = f[1].trim();
            h.title = f[2].trim();
            hobbies.add(h);
        }
        sensitiveWords = new ArrayList<SensitiveWord>();
        for (String line : dataLines("sensitive-words.txt")) {
            SensitiveWord w = new SensitiveWord();
            w.id = String.valueOf(sensitiveWords.size() + 1);
            w.word = line;
            w.addTime = loaded;
            sensitiveWords.add(w);
        }
        agreements = new Properties();
        try {
            InputStream in = openData("agreements.properties");
            try {
                agreements.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read agreements.properties", e);
        }
    }

    // ---- time and random values ----

    public long now() {
        return System.currentTimeMillis();
    }

    public String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public String nowText() {
        return formatTime(now());
    }

    public String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String newInvitationCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            if (userByInvitationCode(sb.toString()) == null) return sb.toString();
        }
    }

    // ---- users ----

    public User userById(String id) {
        return id == null ? null : usersById.get(id);
    }

    public User userByPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    public User userByToken(String token) {
        return token == null || token.isEmpty() ? null : usersByToken.get(token);
    }

    public User userByInvitationCode(String code) {
        for (User u : usersById.values()) {
            if (u.invitationCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    /** Creates a registered account; the phone must be free. */
    public User createUser(String phone, String password) {
        if (usersByPhone.containsKey(phone)) throw new IllegalArgumentException("phone already registered: " + phone);
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.phoneNumber = phone;
        u.pass = password;
        u.ryToken = java.util.UUID.randomUUID().toString();
        u.invitationCode = newInvitationCode();
        u.createDate = nowText();
        u.updateDate = u.createDate;
        usersById.put(u.id, u);
        usersByPhone.put(phone, u);
        // The IM server (its stand-in runs in the same process) learns the token it will accept.
        io.rong.imlib.ImServer.registerUser(u.ryToken, u.id, u.phoneNumber, u.photo);
        return u;
    }

    /** Gives the user a fresh token; the previous one stops working. */
    public String issueToken(User u) {
        revokeToken(u);
        u.token = newToken();
        usersByToken.put(u.token, u);
        return u.token;
    }

    public void revokeToken(User u) {
        if (u.token != null) usersByToken.remove(u.token);
        u.token = null;
    }

    public void bindOpenId(User u, String openId, String weChatName) {
        if (u.openId != null) usersByOpenId.remove(u.openId);
        u.openId = openId;
        u.weChatName = weChatName;
        usersByOpenId.put(openId, u);
    }

    public int nextShieldId() {
        return nextShieldId++;
    }

    // ---- SMS codes ----

    /** Issues a new code for the phone (replacing any earlier one) and "sends" it to stdout. */
    public String sendSmsCode(String phone) {
        String code = newSmsCode();
        smsCodes.put(phone, new SmsCode(code, now() + CODE_TTL_MILLIS));
        System.out.println("[sms] " + phone + " " + code);
        return code;
    }

    /** The phone's current unexpired code, or null. */
    public String currentSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null || c.expiresAt < now() ? null : c.code;
    }

    /** True (and the code is used up) when code is the phone's current unexpired code. */
    public boolean consumeSmsCode(String phone, String code) {
        String current = currentSmsCode(phone);
        if (current == null || !current.equals(code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    public Hobby hobby(int id) {
        for (Hobby h : hobbies) if (h.id == id) return h;
        return null;
    }

    // ---- data files ----

    /** Opens a data file in DATA_DIR. */
    public static InputStream openData(String name) throws IOException {
        return new FileInputStream(DATA_DIR + name);
    }

    /** Non-blank lines of a UTF-8 data file, trimmed, without '#' comment lines. */
    public static List<String> dataLines(String name) {
        List<String> lines = new ArrayList<String>();
        try {
            InputStream in = openData(name);
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return Collections.unmodifiableList(lines);
    }
}
