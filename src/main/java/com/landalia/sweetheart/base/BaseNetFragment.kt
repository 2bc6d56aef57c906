/*
 * Base fragment that runs network observables off the main thread, delivers their results on it,
 * and tracks every subscription so they can all be cancelled together. request, requestT and zip
 * each apply the same scheduling: subscribe and unsubscribe on the io scheduler, and observe on
 * the Android main thread. Each also adds its Disposable to one shared CompositeDisposable when
 * subscription happens. onDestroy clears that container, which disposes any subscription still
 * running. A loading dialog is created lazily and shown or hidden through the fragment's child
 * FragmentManager.
 */
package com.landalia.sweetheart.base

import com.landalia.sweetheart.dialog.LoadingDialog
import com.landalia.sweetheart.entity.HttpResult
import com.landalia.sweetheart.entity.ZipResult
import com.landalia.sweetheart.net.RxSubscriber
import com.landalia.sweetheart.net.RxTSubscriber
import com.landalia.sweetheart.net.RxZipSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

abstract class BaseNetFragment : BaseFragment() {

    /**
     * Shared by all three request methods; clear() in onDestroy disposes every entry but leaves
     * the container usable afterwards.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built on the first showLoading or dismissLoading call, then reused for the rest of the
     * fragment's life.
     */
    private val dialogLoading by lazy { LoadingDialog() }

    fun <T> request(observable: Observable<HttpResult<T>>, rxSubscriber: RxSubscriber<in T>) {
        observable.compose {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable -> disposables.add(disposable) }
        }.subscribe(rxSubscriber)
    }

    /**
     * The rename is required because this extension compiles to the same JVM signature as
     * request(observable, subscriber) above, so the two would otherwise clash.
     */
    @JvmName("requestOn")
    fun <T> Observable<HttpResult<T>>.request(rxSubscriber: RxSubscriber<in T>) = request(this, rxSubscriber)

    /**
     * Same pipeline as request, for streams whose items are not wrapped in HttpResult.
     */
    fun <T> requestT(observable: Observable<T>, rxSubscriber: RxTSubscriber<T>) {
        observable.compose {
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> disposables.add(disposable) }
        }.subscribe(rxSubscriber)
    }

    fun <T1, T2> zip(observable1: Observable<HttpResult<T1>>, observable2: Observable<HttpResult<T2>>,
                          zipSubscriber: RxZipSubscriber<T1, T2>) {
        // Pairs the n-th item of each stream into one ZipResult that holds both HttpResult
        // wrappers as they are; if either stream errors, the combined stream errors too.
        Observable.zip(observable1, observable2, BiFunction<HttpResult<T1>, HttpResult<T2>, ZipResult<T1, T2>>
        { t1, t2 -> ZipResult(t1, t2) }
        ).compose {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable -> disposables.add(disposable) }
        }.subscribe(zipSubscriber)
    }

    fun showLoading() {
        dialogLoading.showDialog(childFragmentManager)
    }

    fun dismissLoading() {
        dialogLoading.dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
