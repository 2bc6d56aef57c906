// Stand-in for Banner 1.x (not served): the members the app calls.
package com.youth.banner.listener;

/** Told the position of a clicked banner image. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
