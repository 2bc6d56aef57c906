package com.landalia.sweetheart.base

import android.os.Bundle

/**
 * A page that sets up its views once they exist (initPrepare) and loads its data the first time
 * it is shown to the user (lazyLoad).
 */
abstract class LazyLoadFragment : BaseNetFragment() {
    private var isPrepared = false
    private var isLoaded = false

    abstract fun initPrepare()

    abstract fun lazyLoad()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPrepare()
        isPrepared = true
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }

    private fun loadIfVisible() {
        if (isPrepared && userVisibleHint && !isLoaded) {
            isLoaded = true
            lazyLoad()
        }
    }
}
