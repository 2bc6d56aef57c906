/*
 * Observer for responses decoded straight into T with no envelope. Each value triggers onCallback,
 * then onSuccess with the fixed message "request ok". The Disposable is kept so callers can
 * cancel.
 */
package com.landalia.sweetheart.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class RxTSubscriber<T> : BaseSubscriber<T>(),
        Observer<T> {

    /**
     * Reading this before onSubscribe throws UninitializedPropertyAccessException.
     */
    lateinit var disposable: Disposable

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(value: T) {
        onCallback()
        onSuccess("request ok", value)
    }

    override fun onComplete() {
        /*以下保留但是可调用
          通常情况下请求流程都在subscribeOn线程中 subscribe 线程是主线程，onCallBack()是否执行在onNext方法之前
          需要根据接口判断 */
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {

    }

    override fun onError(e: Throwable) {
        handleError(e)
    }
}
