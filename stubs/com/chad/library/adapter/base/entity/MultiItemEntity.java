// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (not served): the members this app calls.
package com.chad.library.adapter.base.entity;

/** A row that tells its view type, which picks the layout registered with addItemType. */
public interface MultiItemEntity {
    int getItemType();
}
