/*
 * Holds one RecyclerView row and gathers its child views so binding code can reach them by
 * position instead of by id. The constructor probes sequentially numbered id names for each widget
 * type and fills the public lists. getView is a separate id-based lookup cached in a SparseArray,
 * and setText and setImageResource build on it. The Context is kept only so getId can resolve id
 * names, so it must be non-null before the constructor runs its scans.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public List<ImageView> ivs=new ArrayList<>();
    public List<TextView> tvs=new ArrayList<>();
    public List<Button> btns=new ArrayList<>();
    public List<RadioButton> rbs=new ArrayList<>();
    public List<CheckBox> cbs=new ArrayList<>();
    public List<EditText> edts=new ArrayList<>();
    public List<View> views=new ArrayList<>();
    private SparseArray<View> mViews=new SparseArray<View>();
    private Context mContext=null;
    private View mConvertView;

    public BaseRecyclerViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        // Each loop asks for name1, name2 and so on, and appends every result, including the first
        // null, before stopping. So index n-1 holds viewN and each list ends with one null. With
        // only textView1 and textView3 present, tvs becomes [textView1, null] because the gap ends
        // the scan. A matched view of another class throws ClassCastException here.
        for(int i=1;true;i++){
            ImageView view=(ImageView)(itemView.findViewById(getId("imageView"+i)));
            ivs.add(view);
            if(view==null){
                break;
            }
        }
        for(int j=1;true;j++){
            TextView view=(TextView) (itemView.findViewById(getId("textView"+j)));
            tvs.add(view);
            if(view==null){
                break;
            }
        }
        for(int k=1;true;k++){
            Button view=(Button)(itemView.findViewById(getId("button"+k)));
            btns.add(view);
            if(view==null){
                break;
            }
        }
        for(int a=1;true;a++){
            RadioButton view=(RadioButton)(itemView.findViewById(getId("radioButton"+a)));
            rbs.add(view);
            if(view==null){
                break;
            }
        }
        for(int b=1;true;b++){
            CheckBox view=(CheckBox)(itemView.findViewById(getId("checkBox"+b)));
            cbs.add(view);
            if(view==null){
                break;
            }
        }
        for(int c=1;true;c++){
            EditText view=(EditText)(itemView.findViewById(getId("editText"+c)));
            edts.add(view);
            if(view==null){
                break;
            }
        }
        for(int d=1;true;d++){
            View view=(itemView.findViewById(getId("view"+d)));
            views.add(view);
            if(view==null){
                break;
            }
        }
    }
    public BaseRecyclerViewHolder setText(int viewId,String text) {
        View view = getView(viewId);
        ((TextView)view).setText(text);
        return this;
    }
    /**
     * The first lookup for an id searches the row and stores the result; later calls read the
     * SparseArray. The cast to T is unchecked, so asking for the wrong type fails at the caller's
     * assignment.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setImageResource(int viewId,int resId) {
        ImageView iv=getView(viewId);
        iv.setImageResource(resId);
    }

    private int getId(String s){
        String packageName = mContext.getPackageName();
        return mContext.getResources().getIdentifier(s,"id",packageName);
    }
}
