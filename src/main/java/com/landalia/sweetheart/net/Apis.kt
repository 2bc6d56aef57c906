package com.landalia.sweetheart.net

import com.google.gson.JsonObject
import com.landalia.sweetheart.entity.AlbumEntity
import com.landalia.sweetheart.entity.AliPayEntity
import com.landalia.sweetheart.entity.AssetEntity
import com.landalia.sweetheart.entity.AuthEntity
import com.landalia.sweetheart.entity.BankCardEntity
import com.landalia.sweetheart.entity.BannerEntity
import com.landalia.sweetheart.entity.ChanPayEntity
import com.landalia.sweetheart.entity.ChanPayOdrerEntity
import com.landalia.sweetheart.entity.DiscoverEntity
import com.landalia.sweetheart.entity.GiftEntity
import com.landalia.sweetheart.entity.GoldCoinConfig
import com.landalia.sweetheart.entity.GoldEntity
import com.landalia.sweetheart.entity.HobbyEntity
import com.landalia.sweetheart.entity.HttpResult
import com.landalia.sweetheart.entity.InviteEntity
import com.landalia.sweetheart.entity.LabourUnion
import com.landalia.sweetheart.entity.LabourUnionModel
import com.landalia.sweetheart.entity.LastWithdraw
import com.landalia.sweetheart.entity.ProductModel
import com.landalia.sweetheart.entity.ProfileEntity
import com.landalia.sweetheart.entity.SensitiveWord
import com.landalia.sweetheart.entity.Supplement
import com.landalia.sweetheart.entity.SurplusNum
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.entity.UserPermission
import com.landalia.sweetheart.entity.VipPriceEntity
import com.landalia.sweetheart.entity.WalletEntity
import com.landalia.sweetheart.entity.WxPayEntity

import io.reactivex.Observable
import io.reactivex.annotations.Nullable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

// Kotlin would declare Map<String, Any> parameters as Map<String, ?>, which Retrofit rejects.
@JvmSuppressWildcards
interface Apis {

    companion object {
        var DES_KEY = "CHANGEME"
        var iv = byteArrayOf(97, 50, 98, 52, 99, 54, 97, 56)

    }

    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("phoneNumber") phoneNumber: String,
              @Field("pass") pass: String): Observable<HttpResult<String>>

    @GET("user/weChatLogin")
    fun weixinLogin(@Query("name") name: String,
                    @Query("openId") openId: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("user/register")
    fun register(@Field("phoneNumber") phoneNumber: String,
                 @Field("pass") pass: String): Observable<HttpResult<String>>

    //<editor-fold desc="第三方登录注册接口">

    /**
     * 第三方登录/注册
     *
     * @param phoneNumber 手机号
     * @param pass        密码
     * @param openId      微信 openID 选填
     * @param name        微信昵称  选填
     */
    @FormUrlEncoded
    @POST("user/register")
    fun register(@Field("phoneNumber") phoneNumber: String,
                 @Field("pass") pass: String,
                 @Field("openId") openId: String?,
                 @Field("weChatName") name: String?): Observable<HttpResult<String>>

    //</editor-fold>


    @GET("user/forgetPwd")
    fun forgetPwd(@Query("key") phoneNumber: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("user/resetPwd")
    fun resetPwd(@Field("phoneNumber") phoneNumber: String,
                 @Field("pass") pass: String): Observable<HttpResult<String>>

    @GET("user/sendCode")
    fun sendCode(@Query("key") phoneNumber: String): Observable<HttpResult<String>>

    @POST("archive/info")
    fun info(): Observable<HttpResult<UserEntity>>

    @GET("user/h5")
    fun html(@Query("h5Type") h5Type: String): Observable<HttpResult<String>>

    //<editor-fold desc="查询系统配置接口">

    @GET("config/systemConfig")
    fun sysConfig(): Observable<HttpResult<SysConfigEntity>>

    //</editor-fold>


    @GET("user/personalHomepage")
    fun getGuestProfileById(@Query("userId") userId: String): Observable<HttpResult<ProfileEntity>>


    @GET("archive/personalHomepage")
    fun getProfileById(@Query("userId") userId: String): Observable<HttpResult<ProfileEntity>>


    @FormUrlEncoded
    @POST("archive/improve")
    fun improve(@Field("address") address: String,
                @Field("birthday") birthday: String,
                @Field("gender") gender: String,
                @Field("invitationCode") invitationCode: String,
                @Field("job") job: String,
                @Field("nickName") nickName: String,
                @Field("photo") photo: String,
                @Field("shieldNumber") shieldNumber: String,
                @Field("signature") signature: String): Observable<HttpResult<String>>

    @POST("archive/checkSupplement")
    fun checkSupplement(): Observable<HttpResult<Supplement>>

    @FormUrlEncoded
    @POST("archive/supplement")
    fun supplement(@Field("drink") drink: String,
                   @Field("edu") edu: String,
                   @Field("height") height: String,
                   @Field("income") income: String,
                   @Field("marriage") marriage: String,
                   @Field("shape") shape: String,
                   @Field("smoke") smoke: String): Observable<HttpResult<String>>


    @GET("archive/hobbys")
    fun hobbys(): Observable<HttpResult<List<HobbyEntity>>>

    @FormUrlEncoded
    @POST("archive/saveHobbys")
    fun saveHobbys(@Field("hobbyIds") hobbyIds: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("archive/saveGpsCity")
    fun saveGpsCity(@Field("gpsCity") gpsCity: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("archive/saveContact")
    fun saveContact(@Field("contactName") contactName: String,
                    @Field("contactPhone") contactPhone: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/saveAddressBooks")
    fun saveAddressBooks(@Field("addressBooks") addressBooks: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("auth/add")
    fun add(@Field("idCard") idCard: String,
            @Field("photoBack") photoBack: String,
            @Field("photoFace") photoFace: String,
            @Field("realName") realName: String): Observable<HttpResult<String>>

    @GET("auth/check")
    fun authCheck(): Observable<HttpResult<String>>

    @GET("auth/info")
    fun authInfo(): Observable<HttpResult<AuthEntity>>

    @GET("auth/banks")
    fun banks(): Observable<HttpResult<List<BankCardEntity>>>

    @FormUrlEncoded
    @POST("auth/binding")
    fun binding(@Field("bankName") bankName: String,
                @Field("bkAcctNo") bkAcctNo: String,
                @Field("cardType") cardType: String,
                @Field("mobNo") mobNo: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("auth/verifyBankSMS")
    fun verifyBankSMS(@Field("smsCode") smsCode: String): Observable<HttpResult<String>>

    @GET("user/banner")
    fun banners(@Query("bannerType") bannerType: Int): Observable<HttpResult<List<BannerEntity>>>

    @POST("pay/goldConfig")
    fun goldConfig(): Observable<HttpResult<List<GoldEntity>>>

    //<editor-fold desc="查询会员业务订单信息and会员时长价格列表">

    @GET("pay/vipConfig")
    fun vipConfig(): Observable<HttpResult<List<VipPriceEntity>>>

    //</editor-fold>


    //<editor-fold desc="兑换vip 时长 接口">

    @FormUrlEncoded
    @POST("pay/goldBuyVip")
    fun goldBuyVip(@Field("id") id: String): Observable<HttpResult<String>>

    //</editor-fold>


    //<editor-fold desc="兑换vip 时间规格接口">

    @GET("pay/goldConvertVipConfig")
    fun goldConvertVipConfig(): Observable<HttpResult<List<VipPriceEntity>>>

    //</editor-fold>


    //<editor-fold desc="购买金币接口">

    @GET("pay/alipayBuyGold")
    fun aliPayBuyGold(@Query("goldId") goldId: String): Observable<HttpResult<AliPayEntity>>

    //</editor-fold>


    //<editor-fold desc="购买金币接口">

    @GET("pay/tenpayBuyGold")
    fun wxPayBuyGold(@Query("goldId") goldId: String): Observable<HttpResult<WxPayEntity>>


    @GET("pay/chanpayBuyGold")
    fun chanpayBuyGold(@Query("goldId") goldId: String): Observable<HttpResult<ChanPayEntity>>


    //</editor-fold>


    //<editor-fold desc="购买会员接口">

    @GET("pay/chanpayBuyVip")
    fun chanpayBuyVip(@Query("vipId") vipId: String): Observable<HttpResult<ChanPayEntity>>

    @GET("pay/alipayBuyVip")
    fun aliPayBuyVip(@Query("vipId") vipId: String): Observable<HttpResult<AliPayEntity>>

    @GET("pay/tenpayBuyVip")
    fun wxPayBuyVip(@Query("vipId") vipId: String): Observable<HttpResult<WxPayEntity>>

    //</editor-fold>


    @POST("file/upload")
    fun upload(@Body uploadBody: RequestBody): Observable<HttpResult<String>>

    //<editor-fold desc="发现首页数据接口">

    @FormUrlEncoded
    @POST("user/tourist")
    fun discover(@Field("gender") gender: String): Observable<HttpResult<List<DiscoverEntity>>>

    @GET("discovery/nearby")
    fun nearby(@QueryMap params: HashMap<String, Any>): Observable<HttpResult<List<DiscoverEntity>>>

    @GET("discovery/newAdd")
    fun newAdd(@Query("page") page: Int,
               @Query("size") size: Int): Observable<HttpResult<List<DiscoverEntity>>>


    @GET("discovery/onLine")
    fun onLine(@Query("page") page: Int,
               @Query("size") size: Int): Observable<HttpResult<List<DiscoverEntity>>>

    //</editor-fold>


    //<editor-fold desc="搜索条件筛选接口">

    @FormUrlEncoded
    @POST("discovery/advancedSearch")
    fun search(@FieldMap params: HashMap<String, Any>): Observable<HttpResult<List<DiscoverEntity>>>

    //</editor-fold>


    //<editor-fold desc="关注用户">

    @GET("discovery/followUser")
    fun followUser(@Query("userId") userId: String): Observable<HttpResult<String>>

    //</editor-fold>


    //<editor-fold desc="屏蔽用户">

    @GET("discovery/shieldUser")
    fun shieldUser(@Query("userId") userId: String): Observable<HttpResult<String>>

    //</editor-fold>


    //<editor-fold desc="关注接口">

    @GET("like/iLike")
    fun follows(@Query("page") page: Int,
                @Query("size") size: Int): Observable<HttpResult<List<DiscoverEntity>>>

    //</editor-fold>


    //<editor-fold desc="喜欢我接口">

    @GET("like/likeMe")
    fun fans(@Query("page") page: Int,
             @Query("size") size: Int): Observable<HttpResult<List<DiscoverEntity>>>

    //</editor-fold>


    //<editor-fold desc="屏蔽接口">

    @GET("like/iShield")
    fun dislikes(@Query("page") page: Int,
                 @Query("size") size: Int): Observable<HttpResult<List<DiscoverEntity>>>

    //</editor-fold>


    @GET("extend/apply")
    fun apply(@Query("contactNumber") contactNumber: String,
              @Query("realName") realName: String,
              @Query("weChat") weChat: String): Observable<HttpResult<String>>

    @GET("extend/check")
    fun promoteCheck(): Observable<HttpResult<String>>

    @GET("extend/simpleCode")
    fun invitedCode(): Observable<HttpResult<String>>

    @GET("extend/promoCode")
    fun promoCode(): Observable<HttpResult<String>>

    @GET("extend/promoName")
    fun promoName(): Observable<HttpResult<String>>

    @GET("extend/invited")
    fun invited(@Query("page") page: Int,
                @Query("size") size: Int): Observable<HttpResult<List<InviteEntity>>>

    @GET("extend/invitedAndCertified")
    fun invitedAndCertified(@Query("page") page: Int,
                            @Query("size") size: Int): Observable<HttpResult<List<InviteEntity>>>

    @GET("extend/simpleInvited")
    fun simpleInvited(@Query("page") page: Int,
                      @Query("size") size: Int): Observable<HttpResult<List<InviteEntity>>>

    @GET("mine/asset")
    fun asset(): Observable<HttpResult<AssetEntity>>

    @FormUrlEncoded
    @POST("mine/saveAsset")
    fun saveAsset(@Field("jobUnit") jobUnit: String,
                  @Field("houseCertificate") houseCertificate: String,
                  @Field("carCertificate") carCertificate: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/saveFeedback")
    fun saveFeedback(@Field("contact") @Nullable contact: String?,
                     @Field("content") content: String): Observable<HttpResult<String>>

    @GET("mine/changeMobilePhone")
    fun changeMobilePhone(): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/checkNewPhone")
    fun checkNewPhone(@Field("key") newPhoneNumber: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/validateNewPhoneCode")
    fun validateNewPhoneCode(@Field("code") code: String,
                             @Field("newPhoneNumber") newPhoneNumber: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/changeNewPhoneSetPwd")
    fun changeNewPhoneSetPwd(@Field("newPhoneNumber") newPhoneNumber: String,
                             @Field("pass") pass: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/changePwd")
    fun changePwd(@Field("newPwd") newPwd: String,
                  @Field("oldPwd") oldPwd: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/checkOldPwd")
    fun checkOldPwd(@Field("oldPwd") oldPwd: String): Observable<HttpResult<String>>

    @GET("archive/check")
    fun check(): Observable<HttpResult<String>>

    @GET("gift/list")
    fun gifts(): Observable<HttpResult<List<GiftEntity>>>

    @GET("gift/myGifts")
    fun myGifts(): Observable<HttpResult<List<GiftEntity>>>

    @GET("gift/convertMyGifts")
    fun convertMyGifts(): Observable<HttpResult<List<GiftEntity>>>

    @GET("gift/giveBuyGifts")
    fun giveBuyGifts(@Query("giftId") giftId: Int,
                     @Query("userId") userId: Int): Observable<HttpResult<String>>

    @GET("gift/giveMyGifts")
    fun giveMyGifts(@Query("id") giftId: Int,
                    @Query("userId") userId: Int): Observable<HttpResult<String>>

    @GET("gift/myGoldOpLog")
    fun myGoldOpLog(@Query("page") page: Int,
                    @Query("size") size: Int): Observable<HttpResult<List<WalletEntity>>>

    @GET("gift/myProfitOpLog")
    fun myProfitOpLog(@Query("page") page: Int,
                      @Query("size") size: Int): Observable<HttpResult<List<WalletEntity>>>

    @GET("gift/myWithdrawOpLog")
    fun myWithdrawOpLog(@Query("page") page: Int,
                        @Query("size") size: Int): Observable<HttpResult<List<WalletEntity>>>

    @GET("gift/profit")
    fun profit(): Observable<HttpResult<String>>

    @GET("gift/balance")
    fun balance(): Observable<HttpResult<String>>

    @GET("extend/checkWithdrawal")
    fun checkWithdrawal(): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("extend/withdrawal")
    fun withdrawal(@Field("accountNumber") accountNumber: String,
                   @Field("accountType") accountType: String,
                   @Field("name") name: String,
                   @Field("rmb") withdrawMoney: String): Observable<HttpResult<String>>

    @GET("user/validateCode")
    fun validateCode(@Query("code") code: String,
                     @Query("phoneNumber") phoneNumber: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/validateCode")
    fun validateCode(@Field("code") code: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("mine/turn")
    fun turn(@Field("onOrOff") onOrOff: String,
             @Field("turnType") turnType: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("discovery/reportUser")
    fun reportUser(@Field("reportReason") reportReason: String,
                   @Field("reportType") reportType: String,
                   @Field("userId") userId: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("discovery/checkReportUser")
    fun checkReportUser(@Field("userId") userId: String): Observable<HttpResult<String>>

    @GET("extend/lastProfitWithdraw")
    fun lastProfitWithdraw(): Observable<HttpResult<LastWithdraw>>

    @GET("auth/isWeChat")
    fun checkWechat(): Observable<HttpResult<JsonObject>>

    @GET("auth/addWeChat")
    fun bindWechat(@Query("name") name: String,
                   @Query("openId") openId: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("gift/convertGold")
    fun convertGold(@Field("ids") ids: String): Observable<HttpResult<String>>

    @GET("hb/sendMsg")
    fun sendMsg(): Observable<HttpResult<String>>

    @GET("archive/neededChange")
    fun neededChange(): Observable<HttpResult<String>>

    @GET("album/myImgs")
    fun myImgs(): Observable<HttpResult<List<AlbumEntity>>>

    @FormUrlEncoded
    @POST("album/addImg")
    fun addImage(@Field("picUrl") picUrl: String,
                 @Field("type") type: Int = 1): Observable<HttpResult<String>>

    @GET("album/deleteImg")
    fun delImage(@Query("imgId") imgId: Int): Observable<HttpResult<String>>


    @FormUrlEncoded
    @POST("reshen/optLogout")
    fun optLogout(@FieldMap params: Map<String, Any>): Observable<HttpResult<Any>>

    /**
     * 设置 聊天价格配置
     */
    @FormUrlEncoded
    @POST("reshen/optUpdateConfig")
    fun optUpdateConfig(@Field("freeChatNum") freeChatNum: Int, @Field("singleChatPrice") singleChatPrice: Int,
                        @Field("freeVoiceNum") freeVoiceNum: Int, @Field("minuteVoicePrice") minuteVoicePrice: Int): Observable<HttpResult<Any>>

    /**
     * 获取 剩余免费次数
     */
    @FormUrlEncoded
    @POST("reshen/getSurplusNum")
    fun getSurplusNum(@Field("aUserId") aUserId: String, @Field("bUserId") bUserId: String): Observable<HttpResult<SurplusNum>>

    /**
     * 每日聊天币配置
     */
    @FormUrlEncoded
    @POST("reshen/getGoldCoinConfig")
    fun getGoldCoinConfig(@FieldMap params: Map<String, Any>): Observable<HttpResult<List<GoldCoinConfig>>>

    /**
     * 获取 工会 列表
     */
    @FormUrlEncoded
    @POST("reshen/getGuildList")
    fun getGuildList(@Field("current") page: Int, @Field("size") size: Int, @Field("conditions") conditions: String): Observable<HttpResult<LabourUnionModel>>


    @FormUrlEncoded
    @POST("reshen/optJoinGuild")
    fun guildEnter(@Field("guildId") guildId: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("reshen/optOutGuild")
    fun guildExit(@Field("guildId") guildId: String): Observable<HttpResult<Any>>


    @FormUrlEncoded
    @POST("reshen/getGuildDetail")
    fun guildDetails(@Field("guildId") guildId: String): Observable<HttpResult<LabourUnion>>


    @FormUrlEncoded
    @POST("reshen/optPay")
    fun chatPay(@Field("beUserId") beUserId: String, @Field("optType") optType: Int): Observable<HttpResult<Any>>

    /*
    * 商品相关
    * */
    @FormUrlEncoded
    @POST("reshen/getGoodsList")
    fun getProductModel(@Field("current") page: Int, @Field("size") size: Int): Observable<HttpResult<ProductModel>>

    @FormUrlEncoded
    @POST("reshen/getGoodsList")
    fun getProductModel(@Field("current") page: Int, @Field("size") size: Int, @Field("userId") userId: String): Observable<HttpResult<ProductModel>>

    @FormUrlEncoded
    @POST("reshen/optAddGoods")
    fun addProduct(@Field("linkUrl") linkUrl: String, @Field("name") name: String, @Field("type") type: Int): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("reshen/optDeleteGoods")
    fun removeProduct(@Field("goodsId") goodsId: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("reshen/optChangeGoodsSort")
    fun moveProduct(@Field("oneGoodsId") oneGoodsId: String, @Field("twoGoodsId") twoGoodsId: String): Observable<HttpResult<Any>>

    /*
    * 超级喇叭
    * */
    @FormUrlEncoded
    @POST("reshen/optUpdateVoice")
    fun addVoice(@Field("voiceUrl") voiceUrl: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("reshen/optDeleteVoice")
    fun delVoice(@FieldMap params: Map<String, Any>): Observable<HttpResult<Any>>

    /**
     * 聊天敏感词
     */
    @FormUrlEncoded
    @POST("reshen/getSensitiveWordList")
    fun getSensitiveWordList(@FieldMap params: Map<String, Any>): Observable<HttpResult<List<SensitiveWord>>>


    /**
     * 聊天权限列表
     */
    @FormUrlEncoded
    @POST("reshen/getPermissions")
    fun getUserPermissions(@FieldMap params: Map<String, Any>): Observable<HttpResult<UserPermission>>

    /**
     * 支付结果查询
     */
    @FormUrlEncoded
    @POST("pay/payStatusById")
    fun payStatusById(@Field("chanpayOrderId") chanpayOrderId: Int): Observable<HttpResult<ChanPayOdrerEntity>>

}
