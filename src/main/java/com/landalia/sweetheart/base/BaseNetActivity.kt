/*
 * Each helper gives an RxJava Observable the same threading: subscribe and dispose on the io
 * scheduler, and deliver results on the main thread. Every subscription is recorded in one
 * CompositeDisposable. request, requestT and upload run a single call, zip pairs the results of
 * two calls, and flatMap runs two calls in sequence. onDestroy clears the composite and disposes
 * any request still in flight. A lazily created LoadingDialog serves as the shared waiting
 * indicator.
 */
package com.landalia.sweetheart.base

import com.landalia.sweetheart.dialog.LoadingDialog
import com.landalia.sweetheart.entity.HttpResult
import com.landalia.sweetheart.entity.ZipResult
import com.landalia.sweetheart.net.RxSubscriber
import com.landalia.sweetheart.net.RxTSubscriber
import com.landalia.sweetheart.net.RxZipSubscriber
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseNetActivity : BaseActivity() {
    /**
     * Filled from doOnSubscribe in every helper and emptied only in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * 通用网络请求方法
     * */
    fun <T> request(observable: Observable<HttpResult<T>>, rxSubscriber: RxSubscriber<in T>) {
        observable.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Adding at subscribe time captures the disposable before any result
                        // arrives, so onDestroy can cancel it.
                        disposables.add(it)
                    }
        }.subscribe(rxSubscriber)
    }

    fun <T> requestT(observable: Observable<T>, rxSubscriber: RxTSubscriber<T>) {
        observable.compose {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        disposables.add(it)
                    }
        }.subscribe(rxSubscriber)
    }

    /**
     *  文件上传接口
     * */
    fun <T> upload(observable: Observable<HttpResult<T>>, rxSubscriber: RxSubscriber<in T>) {
        observable.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        disposables.add(it)
                    }
        }.subscribe(rxSubscriber)
    }

    /**
     * 两个网络请求并行通用方法
     * */
    fun <T1, T2> zip(observable1: Observable<HttpResult<T1>>, observable2: Observable<HttpResult<T2>>, zipSubscriber: RxZipSubscriber<T1, T2>) {

        // Each nth emission of the two sources is paired into a ZipResult. The subscriber gets
        // nothing until both sources have emitted, and an error in either one ends the zip.
        val zip = Observable.zip(observable1, observable2, BiFunction<HttpResult<T1>, HttpResult<T2>, ZipResult<T1, T2>> { result1, result2 ->
            ZipResult(result1, result2)
        })
        zip.compose {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable: Disposable ->
                        disposables.add(disposable)
                    }
        }.subscribe(zipSubscriber)
    }

    /**
     *  两个网络请求串行
     * */

    fun <T1, T2> flatMap(observable1: Observable<HttpResult<T1>>, observable2: Observable<HttpResult<T2>>, rxSubscriber: RxSubscriber<T2>) {
        // A non-zero status from the first call ends the chain with an error whose message is its
        // data. Only on status 0 is observable2 subscribed and its result sent to rxSubscriber;
        // for example, status 1 means the second call never runs.
        observable1.flatMap { t: HttpResult<T1> ->
            if (t.status != 0) {
                Observable.error(Throwable(t.data as String))
            } else {
                observable2
            }
        }.compose {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable: Disposable ->
                        disposables.add(disposable)
                    }
        }.subscribe(rxSubscriber)
    }

    /**
     *  网络请求等待弹窗
     *
     * */
    private val dialogLoading by lazy {
        LoadingDialog()
    }

    fun showLoading(isBack: Boolean = false) {
        // Because showDialog skips the add when the dialog is already added, repeated calls reuse
        // the single instance.
        dialogLoading.showDialog(supportFragmentManager)
        dialogLoading.setIsBack(isBack)
    }

    fun dismissLoading() {
        dialogLoading.dismissDialog()
    }


    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every tracked subscription but leaves the composite usable.
        disposables.clear()
    }

}
