// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (not served): the members this app calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A row with child rows that BaseQuickAdapter.expand/collapse insert below it or take away. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
