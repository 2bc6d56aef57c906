// Stand-in for the app's backend server, which can't be had: one account, serialized by Gson in the shape of the app's UserEntity.
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

/**
 * Non-transient fields are exactly UserEntity's JSON fields (same names, same types).
 * Transient fields are server-only and never sent.
 */
public class User {
    public String address = "";
    public String assetId = "";
    public String birthday = "";
    public String contactName = "";
    public String contactPhone;            // nullable in UserEntity
    public String createDate = "";
    public String distance = "";
    public String gender = "";             // "男" / "女"
    public String golds = "0";
    public String id = "";
    public String identId = "";
    public String invitationCode = "";     // this user's own code
    public String job = "";
    public String lat = "";
    public String lon = "";
    public String nickName = "";
    public String password = "";           // never filled: the real password is `pass`
    public String phoneNumber = "";
    public String photo = "";
    public String profit = "0";
    public String promoCode = "";          // the inviter's code
    public String ryToken = "";
    public List<Shiled> shileds = new ArrayList<Shiled>();
    public String signature = "";
    public String status = "1";
    public String tags = "";               // comma-joined hobby titles
    public String updateDate = "";
    public String vipEndTime;              // nullable: null = never a member
    public String newFollowPush = "开启";
    public String newMsgPush = "开启";
    public String gpsCity = "";

    public transient String pass;
    public transient String token;
    public transient boolean mustChangePassword;
    public transient String openId;
    public transient String weChatName;
    public transient List<Integer> hobbyIds = new ArrayList<Integer>();
    public transient Set<String> follows = new LinkedHashSet<String>();   // ids this user likes, oldest first
    public transient Set<String> shields = new LinkedHashSet<String>();   // ids this user shielded, oldest first
    public transient Set<String> reported = new HashSet<String>();        // ids this user reported
    public transient Supplement supplement;                               // detailed profile, null until filled
    public transient String voiceUrl;
    public transient List<String> album = new ArrayList<String>();        // photo URLs

    /** The detailed profile (Supplement / TxUserDetail). */
    public static class Supplement {
        public String drink, edu, height, income, marriage, shape, smoke;   // null = not given
        public int id;
        public int userId;
    }
    /** What writing to this user costs others: free messages / call minutes a day, then coins each. */
    public transient int freeChatNum = 3, singleChatPrice = 10, freeVoiceNum = 1, minuteVoicePrice = 20;
    public transient int sentMessages;     // hb/sendMsg calls
    public transient String lastSendMsgTime = "";                         // time of the last hb/sendMsg call
    public transient String jobUnit, houseCertificate, carCertificate;     // AssetEntity; null until saved
    public transient boolean oldPhoneChecked;                              // mine/validateCode passed
    public transient String newPhoneChecked;                               // new number whose code passed
    public transient List<String> feedback = new ArrayList<String>();     // "content / contact" sent
    /** Promotion ambassador: applied (extend/apply) and approved (a test's call). */
    public transient boolean promoApplied, promoApproved;
    public transient String promoRealName, promoWeChat;

    /** ShiledEntity: a phone number this user hides from. */
    public static class Shiled {
        public int id;
        public String shieldNumber;
        public int userId;

        public Shiled(int id, String shieldNumber, int userId) {
            this.id = id;
            this.shieldNumber = shieldNumber;
            this.userId = userId;
        }
    }

    // ---- money (MoneyRoutes): orders, logs (WalletEntity rows, newest last), gifts held, withdrawals ----
    public transient List<MoneyRoutes.Order> orders = new ArrayList<MoneyRoutes.Order>();
    public transient List<MoneyRoutes.Op> goldLog = new ArrayList<MoneyRoutes.Op>();
    public transient List<MoneyRoutes.Op> profitLog = new ArrayList<MoneyRoutes.Op>();
    public transient List<MoneyRoutes.Op> withdrawLog = new ArrayList<MoneyRoutes.Op>();
    public transient List<MoneyRoutes.Held> gifts = new ArrayList<MoneyRoutes.Held>();
    public transient List<MoneyRoutes.Withdrawal> withdrawals = new ArrayList<MoneyRoutes.Withdrawal>();
    /** Chat prices may be set until then (millis): a paid VIP package of 180 days or more. */
    public transient long setPricesUntil;
}
