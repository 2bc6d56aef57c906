// Stand-in for the RongCloud IM SDK (not served; its server can't be had): hears unread totals.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
