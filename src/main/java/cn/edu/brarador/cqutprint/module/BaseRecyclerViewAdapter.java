/*
 * Holds optional item click and long-click callbacks on top of CommonAdapter. Nothing here calls
 * them, so a subclass's binding code decides when they fire and which position it passes. Until a
 * setter is called, both fields stay null.
 */
package cn.edu.brarador.cqutprint.module;

import android.content.Context;
import android.view.View;

import cn.edu.brarador.cqutprint.uilib.recyclerview.CommonAdapter;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends CommonAdapter<T> {

    protected OnRyItemLongClickListener ryLongClickListener;
    public OnRyItemClickListener ryItemClickListener;

    public BaseRecyclerViewAdapter(Context context, int layoutId, List<T> datas){
        super(context,layoutId,datas);
    }

    public void setOnRyItemLongClickListener(OnRyItemLongClickListener ryLongClickListener){ this.ryLongClickListener =ryLongClickListener; }
    public void setOnRyItemClickListener(OnRyItemClickListener ryItemClickListener){ this.ryItemClickListener =ryItemClickListener; }

    public interface OnRyItemLongClickListener{
        boolean onItemLongClick(View view, int position);
    }
    public interface OnRyItemClickListener{
        void onItemClick(View view,int position);
    }
}
