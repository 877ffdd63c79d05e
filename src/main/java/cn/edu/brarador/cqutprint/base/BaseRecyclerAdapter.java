/*
 * Adapts a plain List to a RecyclerView with one item layout, an optional header row, and a
 * placeholder row when the list is empty. getItemCount, getItemViewType and onBindViewHolder all
 * apply the same position rule: with a header, the list index is the position minus one. Item
 * binding is delegated to an ItemHandleCallBack. Header binding and taps on the empty view go to
 * an optional ViewListener.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack;
import cn.edu.brarador.cqutprint.utils.ColorUtil;

import java.util.List;

public class BaseRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Linear layout manager whose layout pass prints and drops an IndexOutOfBoundsException
     * instead of letting it escape.
     */
    public static class  BaseLinearLayoutManager extends LinearLayoutManager {

        public BaseLinearLayoutManager(Context context) {
            super(context);
        }

        public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public BaseLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    //该页面所有data
    private List data;
    private Context mContext;
    private ItemHandleCallBack handle = null;
    private Integer itemResource;
    /**
     * Both view-type codes differ from 0, the default type the parent returns for ordinary rows.
     */
    private final int EMPTY_TYPE = 1;
    private final int HEADER_TYPE = 2;
    /**
     * Layout resource id of the header; 0 means there is no header row.
     */
    private int headerViewLayout;
    private ViewListener listener;
    private String empty_text = "";

    public interface ViewListener {
        void setView(BaseRecyclerViewHolder viewHolder);

        void clickEmptyView();
    }

    /**
     * The caller's list is kept by reference, so later changes to it show after refresh().
     */
    public BaseRecyclerAdapter(Context context, List data, Integer item_layout, ItemHandleCallBack handle) {
        super();
        this.handle = handle;
        this.data = data;
        this.itemResource = item_layout;
        this.mContext = context;
    }

    public void setHeaderViewLayout(int headerViewLayout) {
        this.headerViewLayout = headerViewLayout;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }


    public void setEmpty_text(String text) {
        empty_text = text;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is chosen only when the list is empty and no header is set; with a
        // header and an empty list, the single row is the header.
        if (data.size() == 0 && headerViewLayout == 0) {
            return EMPTY_TYPE;
        }
        if (headerViewLayout != 0 && position == 0) {
            return HEADER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View mView = null;
        if (EMPTY_TYPE == type || HEADER_TYPE == type) {
            if (HEADER_TYPE == type) {
                mView = LayoutInflater.from(mContext)
                        .inflate(headerViewLayout,
                                viewGroup, false);
            } else {
                mView = LayoutInflater.from(mContext).inflate(R.layout.nodata_machine, viewGroup, false);
                // With the default empty string the placeholder keeps its layout's text; any other
                // text is shown in the app yellow colour.
                if (!empty_text.equals("")) {
                    ((TextView) mView.findViewById(R.id.empty_text)).setTextColor(ColorUtil.getColor(mContext, R.color.app_yellow));
                    ((TextView) mView.findViewById(R.id.empty_text)).setText(empty_text);
                }
                mView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.clickEmptyView();
                    }
                });
            }
        } else {
            mView = LayoutInflater.from(mContext).inflate(itemResource, viewGroup, false);
        }
        BaseRecyclerViewHolder newViewHolder = new BaseRecyclerViewHolder(mView, this.mContext);
        return newViewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null handle leaves item rows unbound.
        if (handle != null && getItemViewType(position) != EMPTY_TYPE && getItemViewType(position) != HEADER_TYPE) {
            Object bean = null;
            if (headerViewLayout != 0) {
                // Example: three items plus a header give positions 0 to 3, and position 2 binds
                // data.get(1).
                bean = data.get(position - 1);
            } else {
                bean = data.get(position);
            }
            handle.handle((BaseRecyclerViewHolder) holder, bean, position);

        } else {
            if (HEADER_TYPE == getItemViewType(position)) {
                if (listener != null) {
                    listener.setView((BaseRecyclerViewHolder) holder);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 (the placeholder or the header); five items give 5, or 6
        // with a header.
        int number = data.size() == 0 ? 1 : headerViewLayout == 0 ? data.size() : data.size() + 1;
        Log.i("number", number + "");
        return data.size() == 0 ? 1 : headerViewLayout == 0 ? data.size() : data.size() + 1;
    }

    public void changeData(List datas) {
        // The new list replaces the old reference rather than being copied, and every row is
        // redrawn.
        this.data = datas;
        this.notifyDataSetChanged();
    }
}
