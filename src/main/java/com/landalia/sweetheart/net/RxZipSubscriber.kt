package com.landalia.sweetheart.net

import com.landalia.sweetheart.entity.ZipResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/*
通常zip 适合 1:n 请求且有互斥关系(异步请求完成后处理结果)或者 n:1 关系模式 ：
combine 得到结果集是第一个参数和第二个参数的组装类，使用ZipResult作为结果集，若需要修改
请自行调整当前ZipResult  */

abstract class RxZipSubscriber<T1, T2> : BaseSubscriber<T1>(),
        Observer<ZipResult<T1, T2>> {


    /**
     * Set in onSubscribe; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var disposable: Disposable

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: ZipResult<T1, T2>) {
        onCallback()
        // Both results must carry status 0. Otherwise the failure carries t1's data, even when
        // only t2 failed.
        if (t.t1.status == 0 && t.t2.status == 0) {
            onZipSuccess(t.t1.data, t.t2.data)
        } else {
            //不区分两个请求各自的失败code，统一返回-1
            onFailure(-1, t.t1.data, "request failed ,please try again")
        }
    }

    override fun onComplete() {
        /*以下保留但是可调用
      通常情况下请求流程都在subscribeOn线程中 subscribe 线程是主线程，onCallBack()是否执行在onNext方法之前
      需要根据接口判断 */
    }

    override fun onError(e: Throwable) {
        handleError(e)
    }

    override fun onSuccess(msg: String, data: T1?) {
        //do nothing ,个人觉得可能在异步多请求的判断业务场景下 ,zip作为zip(a,b) 参数类型T1 ,T2可能定义自己
        //想要的格式,无需得到T1,data的data;
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        //do nothing,类型强转也是通过zapper返回正确与否的定义 ,首个value（t1），t2都在统一处理逻辑 onZipSuccess()
        //成功处理,不做类型强转的失败处理
    }

    /**
     * The only success path, since onSuccess is a no-op here.
     */
    abstract fun onZipSuccess(t1: T1?, t2: T2?)
}
