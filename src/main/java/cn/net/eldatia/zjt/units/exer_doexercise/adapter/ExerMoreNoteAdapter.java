/*
 * Lists a question's notes from a mixed item list: String items become title rows and NoteBean
 * items become note rows. Every note row is given this adapter together with the question id,
 * extra parameter and note source passed to the constructor.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerMoreNoteTitleViewHolder;
import cn.net.eldatia.zjt.units.exer_doexercise.viewholder.ExerNoteViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

public class ExerMoreNoteAdapter extends RecyclerArrayAdapter<Object> {


    private String noteTag;         //语音备注所属的题目id
    private String noteExtra;       //语音备注额外参数
    private String noteSource;      //笔记来源, 主观题/选择题

    public ExerMoreNoteAdapter(Context context, String noteTag, String noteExtra, String noteSource) {
        super(context);

        this.noteTag = noteTag;
        this.noteSource = noteSource;
        this.noteExtra = noteExtra;
    }


    @Override
    public int getViewType(int position) {
        // Maps each item's class to a view type: String gives 1, NoteBean gives 2, and anything
        // else gives 0.
        return getItem(position) instanceof String ? 1 :
                (getItem(position) instanceof NoteBean ? 2 : 0);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        switch (viewType) {
            case 1:
                holder = new ExerMoreNoteTitleViewHolder(parent);
                break;
            case 2:
                // Unlike the title row, the note row gets this adapter along with the three note
                // fields.
                holder = new ExerNoteViewHolder(parent, noteTag, this, noteExtra, noteSource);
                break;
            default:
                // View type 0 comes from an item that is neither String nor NoteBean and throws
                // InvalidParameterException, so only those two types may be added.
                throw new InvalidParameterException();
        }

        return holder;
    }
}
