package com.landalia.sweetheart.base

import android.os.Bundle

/**
 * A page of a ViewPager: initPrepare() runs once its view exists, lazyLoad() the first time the
 * page is shown.
 */
abstract class LazyLoadFragment : BaseNetFragment() {
    private var prepared = false
    private var loaded = false

    abstract fun initPrepare()

    abstract fun lazyLoad()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPrepare()
        prepared = true
        loadOnce()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadOnce()
    }

    private fun loadOnce() {
        if (prepared && !loaded && userVisibleHint) {
            loaded = true
            lazyLoad()
        }
    }
}
