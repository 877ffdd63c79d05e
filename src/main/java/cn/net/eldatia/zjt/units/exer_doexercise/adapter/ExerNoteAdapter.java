/*
 * Shows a question's note settings from a mixed item list: NoteBean items become note rows and
 * String items become a footer row. Both row kinds receive the question id, extra parameter and
 * source from the constructor, and note rows also get this adapter.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerNoteFooterViewHolder;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerNoteViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

/**
 * 语音笔记界面题目的笔记设置列表adapter
 */
public class ExerNoteAdapter extends RecyclerArrayAdapter<Object> {

    private String noteTag;         //语音备注所属的题目id
    private String noteExtra;       //语音备注额外参数
    private String noteSource;      //笔记来源, 主观题/选择题

    public ExerNoteAdapter(Context context, String noteTag, String noteExtra, String noteSource) {
        super(context);

        this.noteTag = noteTag;
        this.noteExtra = noteExtra;
        this.noteSource = noteSource;
    }


    @Override
    public int getViewType(int position) {
        // String gives type 1 and NoteBean gives type 2. Any other class gives 0, which
        // OnCreateViewHolder rejects.
        return getItem(position) instanceof String ? 1 :
                (getItem(position) instanceof NoteBean ? 2 : 0);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 1:
                // The footer row gets the three note fields but not the adapter, unlike the note
                // row.
                holder = new ExerNoteFooterViewHolder(parent, noteTag, noteExtra, noteSource);
                break;
            case 2:
                holder = new ExerNoteViewHolder(parent, noteTag, this, noteExtra, noteSource);
                break;
            default:
                // Thrown for view type 0, meaning an item that is neither String nor NoteBean
                // reached the list.
                throw new InvalidParameterException();
        }

        return holder;
    }
}
