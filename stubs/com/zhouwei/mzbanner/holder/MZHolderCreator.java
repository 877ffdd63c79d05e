// Stand-in for MZBannerView (com.zhouwei.mzbanner, not served): the members this app calls.
package com.zhouwei.mzbanner.holder;

/** Makes a view holder for each banner page. */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
