/*
 * Sets the threads for upload chains. Subscription work and disposal run on the io scheduler, and
 * results arrive on the Android main thread so subscribers can update views.
 */
package com.landalia.sweetheart.ui

import com.landalia.sweetheart.entity.HttpResult
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 变换器
 */
object UploadTransformer : ObservableTransformer<HttpResult<String>, HttpResult<String>> {
    override fun apply(upstream: Observable<HttpResult<String>>): Observable<HttpResult<String>> {
        return upstream.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }
}
