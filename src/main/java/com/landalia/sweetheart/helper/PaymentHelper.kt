/*
 * Starts paid purchases of a VIP membership or of gold coins through Alipay, WeChat Pay or a
 * ChanPay web page, and queries an order's status afterwards. Each pay method shows a loading
 * dialog and asks the server for an order through SweetApp's api. The request runs on the io
 * thread and the reply is handled on the main thread. Every subscription goes into one shared
 * CompositeDisposable, which onDestroy clears. A confirmed payment is announced with a toast and a
 * local "action_pay_ok" broadcast. For ChanPay, the caller keeps the returned order id and later
 * passes it to checkPayment.
 */
package com.landalia.sweetheart.helper

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.dialog.LoadingDialog
import com.landalia.sweetheart.entity.ChanPayEntity
import com.landalia.sweetheart.entity.ChanPayOdrerEntity
import com.landalia.sweetheart.entity.WxPayEntity
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.WebViewActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * The constructor is private, so the only instance is the one SingleHolder creates.
 */
class PaymentHelper private constructor() {
    companion object {
        /**
         * Renaming the getter for the JVM keeps it from clashing with getInstance below, which
         * would otherwise have the same JVM signature as the property's default getter.
         */
        @get:JvmName("instance")
        val instance: PaymentHelper by lazy { SingleHolder.holder }

        fun getInstance() = instance
    }

    object SingleHolder {
        val holder = PaymentHelper()
    }

    /**
     * All calls on the singleton share this, so onDestroy stops pending requests from every
     * screen, not just the one that calls it.
     */
    private val disposables = CompositeDisposable()

    /**
     * isBuyVip picks the VIP or the gold order endpoint, and id is sent to the server as given.
     * onOrder is called only when the server reply has status 0.
     */
    fun goPayByAli(activity: FragmentActivity, isBuyVip: Boolean, id: String, onOrder: (orderId: Int) -> Unit) {
        val loadingDialog = LoadingDialog()
        loadingDialog.showDialog(activity.supportFragmentManager)

        if (isBuyVip) {
            SweetApp.instance.apis.aliPayBuyVip(id)
        } else {
            SweetApp.instance.apis.aliPayBuyGold(id)
        }.flatMap {
            // The dialog closes once the order reply arrives, before the Alipay screen opens. A
            // failed order request never reaches this line; onError closes it then. This runs on
            // the io thread, so the dismissal is handed to the main thread.
            activity.runOnUiThread { loadingDialog.dismissDialog() }
            // Status 0 means the server created the order. Any other status becomes an error
            // carrying the server message, which onError shows as a toast.
            if (it.status == 0) {
                // The caller keeps the order id so checkPayment can look the order up later.
                onOrder(it.data!!.alipayOrderId.toInt())
                // payV2 blocks until the Alipay screen returns, so it stays on the io thread that
                // the flatMap runs on. Its result map is then observed on the main thread.
                Observable.create<Map<String, String>> { emitter ->
                    val alipay = PayTask(activity)

                    // The true flag asks the SDK to show its own loading view while paying.
                    val result = alipay.payV2(it.data?.orderString, true)

                    emitter.onNext(result)
                }
            } else {
                Observable.error(Throwable(it.msg))
            }
        }.doOnSubscribe {
            disposables.add(it)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Map<String, String>) {
                        // Only 9000 counts as paid and sends the broadcast. 8000 (still
                        // processing) and 6004 (result unknown) are only shown as toasts.
                        when (t["resultStatus"]) {
                            "9000" -> {
                                activity.showCenterToast("支付成功")
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("action_pay_ok"))
                            }
                            "8000" -> activity.toast("订单正在处理中")
                            "4000" -> activity.toast("订单支付失败")
                            "5000" -> activity.toast("重复请求，请稍后再试")
                            "6001" -> activity.toast("用户中途取消支付")
                            "6002" -> activity.toast("网络连接出错")
                            "6004" -> activity.toast("支付结果未知")
                            else -> activity.toast("支付失败")
                        }
                    }

                    // Reached for a failed order request, a non-zero status or a thrown exception.
                    // By then the dialog may already have been dismissed in the flatMap.
                    override fun onError(e: Throwable) {
                        loadingDialog.dismissDialog()
                        activity.toast(e.localizedMessage)
                    }

                })
    }

    /**
     * Only builds the request and sends it to WeChat. Nothing here handles the payment outcome, so
     * this method sends no broadcast.
     */
    fun goPayByWeixin(context: FragmentActivity, isBuyVip: Boolean, id: String) {
        val loadingDialog = LoadingDialog()
        loadingDialog.showDialog(context.supportFragmentManager)

        if (isBuyVip) {
            SweetApp.instance.apis.wxPayBuyVip(id)
        } else {
            SweetApp.instance.apis.wxPayBuyGold(id)
        }.doOnSubscribe { disposables.add(it) }
                .compose {
                    it.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe(SimpleSubscriber<WxPayEntity>().apply {
                    // The dismissal is handed to the subscriber's callback rather than placed in
                    // success or failure.
                    callback { loadingDialog.dismissDialog() }
                    failure { _, _, message ->
                        context.toast(message)
                    }
                    success { _, data ->

                        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID").also {
                            val req = PayReq().apply {
                                appId = data?.appid
                                partnerId = data?.partnerid
                                prepayId = data?.prepayid
                                packageValue = data?.packageValue
                                nonceStr = data?.noncestr
                                timeStamp = data?.timestamp
                                sign = data?.sign
                            }

                            // sendReq hands the request to the WeChat app. Its return value is
                            // ignored.
                            it.sendReq(req)
                        }

                    }
                })
    }

    /**
     * Opens the ChanPay payment page in WebViewActivity, titled according to isBuyVip, and reports
     * the order id through callback.
     */
    fun goPayByChangJie(context: FragmentActivity, isBuyVip: Boolean, id: String, callback: (orderId: Int) -> Unit) {
        val loadingDialog = LoadingDialog()
        loadingDialog.showDialog(context.supportFragmentManager)

        if (isBuyVip) {
            SweetApp.instance.apis.chanpayBuyVip(id)
        } else {
            SweetApp.instance.apis.chanpayBuyGold(id)
        }.doOnSubscribe { disposables.add(it) }
                .compose {
                    it.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe(SimpleSubscriber<ChanPayEntity>().apply {
                    callback { loadingDialog.dismissDialog() }
                    failure { _, _, message ->
                        context.toast(message)
                        // The caller receives -1 when no order was created, which tells it there
                        // is nothing to check later.
                        callback(-1)
                    }
                    success { _, entity ->
                        context.startActivity<WebViewActivity>(
                                "title" to if (isBuyVip) "购买会员" else "购买金币",
                                "url" to entity?.url
                        )
                        // Nothing in this class learns the web page's result, so the caller must
                        // pass this id to checkPayment.
                        callback(entity?.chanpayOrderId!!)
                    }
                })
    }

    /**
     * Asks the server for an order's status. "成功" gives the same toast and broadcast as an Alipay
     * success, and "失败" gives a failure toast. Any other status, including null, shows nothing
     * once the dialog closes.
     */
    fun checkPayment(context: FragmentActivity, orderId: Int) {
        val loadingDialog = LoadingDialog()
        loadingDialog.showDialog(context.supportFragmentManager)

        SweetApp.instance.apis.payStatusById(orderId)
                .doOnSubscribe { disposables.add(it) }
                .compose {
                    it.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .subscribe(SimpleSubscriber<ChanPayOdrerEntity>().apply {
                    callback { loadingDialog.dismissDialog() }
                    failure { _, _, message ->
                        context.toast(message)
                    }
                    success { _, orderEntity ->
                        when (orderEntity?.status) {
                            "成功" -> {
                                context.showCenterToast("支付成功")
                                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("action_pay_ok"))
                            }
                            "失败" -> {
                                context.toast("支付失败")
                            }
                        }
                    }
                })
    }

    /**
     * clear disposes every tracked subscription but keeps the CompositeDisposable usable, so the
     * singleton can still start new payments afterwards.
     */
    fun onDestroy() {
        disposables.clear()
    }
}
