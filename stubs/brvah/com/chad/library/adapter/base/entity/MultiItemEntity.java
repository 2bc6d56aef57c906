// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served for the support library): the members the app calls.
package com.chad.library.adapter.base.entity;

/** An item whose view type a multi-type adapter asks for. */
public interface MultiItemEntity {
    int getItemType();
}
