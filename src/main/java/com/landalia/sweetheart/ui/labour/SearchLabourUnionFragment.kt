/*
 * Fragment whose only behaviour is handing its layout resource to its base class.
 */
package com.landalia.sweetheart.ui.labour

import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseNetFragment

class SearchLabourUnionFragment : BaseNetFragment() {
    override fun getLayoutResId(): Int = R.layout.fragment_search_labour_union
}
