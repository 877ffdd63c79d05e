// Stand-in for FlowLayout (com.zhy.view.flowlayout, not served): the members this app calls.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout filled from a TagAdapter. A tap on a tag goes to the OnTagClickListener; when it
 * returns false, the tag's selected state is toggled.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    private TagAdapter mTagAdapter;

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setAdapter(final TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                if (mTagAdapter == adapter) {
                    buildTags(adapter);
                }
            }
        });
        buildTags(adapter);
    }

    @SuppressWarnings("unchecked")
    private void buildTags(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here a tag's selection depends only on the listener's answer, and any number
                    // of tags can be selected at once. The library's TagFlowLayout limits that
                    // number through its max_select setting.
                    boolean handled = mOnTagClickListener != null
                            && mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    if (!handled) {
                        tagView.setSelected(!tagView.isSelected());
                    }
                }
            });
            addView(tagView);
        }
    }
}
