/*
 * Renders one note in a question's note list and handles its two actions. The constructor reads
 * sg_key and sp_key from the host unit's construct parameters and attaches one shared click
 * listener to the like area and the note text. bindNote switches between a real note and a
 * placeholder depending on whether the note has an id, and enables editing only for the user's own
 * note and liking only for other notes. Editing opens WriteNoteActivity for a result. Liking posts
 * "submit_praise" and, on success, writes the new like state into the note and refreshes its row.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.adapter.GlideCircleTransform;
import cn.net.eldatia.zjt.units.exer_doexercise.model.NoteBean;
import cn.net.eldatia.zjt.units.exer_doexercise.page.WriteNoteActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 笔记Holder
 */
public class ExerNoteViewHolder extends BaseViewHolder {

    //================================================
    private NoteBean note;
    //================================================
    private BaseUnitActivity activity = (BaseUnitActivity) getContext();
    private String questionId;
    /**
     * Adapter that holds this row; after a successful like it is told to redraw this position.
     */
    private RecyclerArrayAdapter adapter;
    private String subjectKey;
    private String spKey;
    private String sgKey;
    private String noSelfNoteText;
    //==============widget==============
    private LinearLayout noteLayout;
    private ImageView userHead;
    private TextView nickName;
    private LinearLayout thumbsupContainer;
    private ImageView thumbsupIcon;
    private TextView thumbsupCount;
    private TextView noteTime;
    private TextView noteContent;
    private View noteUnderline;

    public ExerNoteViewHolder(ViewGroup parent, String questionId, RecyclerArrayAdapter adapter, String noSelfNoteText, String subjectKey) {
        super(parent, R.layout.item_note_zjt);
        this.questionId = questionId;
        this.adapter = adapter;
        this.noSelfNoteText = noSelfNoteText;
        this.subjectKey = subjectKey;

        // Field initializers run before this body, so activity is already set here. It must be a
        // BaseUnitActivity whose unit carries a JSON constructParam.
        JSONObject jsonObject = JsonUtil.parseJsonObject(activity.unit.constructParam);
        this.sgKey = jsonObject.getString("sg_key");
        this.spKey = jsonObject.getString("sp_key");
        //LinearLayout
        noteLayout = (LinearLayout) $(R.id.ll_note);
        //ImageView
        userHead = (ImageView) $(R.id.iv_user_head);
        //TextView
        nickName = (TextView) $(R.id.tv_user_nick_name);
        //点赞区域
        thumbsupContainer = (LinearLayout) $(R.id.ll_thumbsup_container);
        thumbsupIcon = (ImageView) $(R.id.iv_thumbsup);
        //点赞人数
        thumbsupCount = (TextView) $(R.id.tv_thumbsup_sum);
        //TextView
        noteTime = (TextView) $(R.id.tv_note_time);
        noteContent = (TextView) $(R.id.tv_note_content);
        noteUnderline = $(R.id.note_underline);
        //设置字体大小
        nickName.setTextSize(SkbApp.style.fontsize(28, false));
        noteTime.setTextSize(SkbApp.style.fontsize(24, false));
        thumbsupCount.setTextSize(SkbApp.style.fontsize(24, false));
        noteContent.setTextSize(SkbApp.style.fontsize(30, false));
        //注册点击事件
        NoteChildWidgetOnClickListener listener = new NoteChildWidgetOnClickListener();
        thumbsupContainer.setOnClickListener(listener);
        noteContent.setOnClickListener(listener);
    }

    @Override
    public void setData(Object data) {
        NoteBean note = (NoteBean) data;
        bindNote(note);
    }

    public void bindNote(NoteBean note) {

        this.note = note;

        // Own notes can be tapped to edit but not liked; other notes can be liked, but their text
        // ignores taps because a disabled view takes no clicks.
        if (!note.isSelf) {
            noteContent.setEnabled(false);
            thumbsupContainer.setEnabled(true);
        } else {
            noteContent.setEnabled(true);
            thumbsupContainer.setEnabled(false);
        }


        {
            //设置背景色
            noteLayout.setBackgroundColor(Style.white1);
            //设置内容颜色
            noteContent.setTextColor(Style.gray2);
            //昵称字体颜色
            nickName.setTextColor(Style.black1);
            //时间颜色
            noteTime.setTextColor(Style.gray3);
            //笔记分隔线颜色
            if (note.isEnd) {
                // The last note hides its divider; the other branch sets VISIBLE again because a
                // recycled holder may have hidden it.
                noteUnderline.setVisibility(View.GONE);
            } else {
                noteUnderline.setVisibility(View.VISIBLE);
                noteUnderline.setBackgroundColor(Style.gray4);
            }

            //设置显示笔记数据
            //显示昵称
            nickName.setText(note.n);
            //显示点赞数
            thumbsupCount.setText(note.up + "");
            //显示时间
            noteTime.setText(note.d);
            //显示笔记内容
            noteContent.setText(note.c);
            //设置头像
            String head = TextUtils.isEmpty(note.p) ? SkbApp.style.icon("kongtouxiang") : note.p;


            // When note.p is empty a theme icon is loaded instead. Loading through the application
            // context ties the request to the app and not to this screen, and the image is cropped
            // to a circle.
            Glide.with(SkbApp.getAppContext())
                    .load(head)
                    .transform(new GlideCircleTransform(userHead.getContext()))
                    .into(userHead);



        }

        /**
         * 编写笔记，ID不为空设置编写笔记内容
         */
        if (!TextUtils.isEmpty(note.id)) {
            // A note with an id shows the like area and time again, since an earlier bind of this
            // recycled holder may have hidden them.
            noteContent.setTextColor(Style.gray2);
            thumbsupContainer.setVisibility(View.VISIBLE);
            noteTime.setVisibility(View.VISIBLE);
            //显示时间
            noteTime.setText(note.d);
            //显示笔记内容
            noteContent.setText(note.c);
            //显示点赞数
            thumbsupCount.setText(note.up + "");
            // upd picks the icon and color: true shows the active icon and count in yellow1, false
            // shows the plain icon in gray2.
            if (note.upd) {
                thumbsupCount.setTextColor(Style.yellow1);
                CommonUtil.loadBitmapInto(SkbApp.style.icon("thumbsup_active"), Style.yellow1, thumbsupIcon);
            } else {
                thumbsupCount.setTextColor(Style.gray2);
                CommonUtil.loadBitmapInto(SkbApp.style.icon("thumbsup"), Style.gray2, thumbsupIcon);
            }
        } else {
            //笔记ID为空时隐藏点赞区域和时间
            thumbsupContainer.setVisibility(View.INVISIBLE);
            // INVISIBLE instead of GONE keeps the space of the like area and time in the layout.
            noteTime.setVisibility(View.INVISIBLE);
            //如果自我笔记为空，显示笔记填空默认文案
            noteContent.setText(noSelfNoteText);
            noteContent.setTextColor(Style.gray4);
        }
    }

    private class NoteChildWidgetOnClickListener implements View.OnClickListener, ApiCallBack {
        @Override
        public void onClick(View v) {
            String content;
            switch (v.getId()) {
                case R.id.tv_note_content: //编写笔记
                    // With no id the view is showing the placeholder text, so an empty string is
                    // passed to keep the editor from being prefilled with it.
                    content = TextUtils.isEmpty(note.id) ? "" : noteContent.getText().toString().trim();
                    openWriteNote(questionId, content);
                    break;
                case R.id.ll_thumbsup_container:
                    //给笔记点赞
                    Map<String, Object> map = new HashMap<>();
                    map.put("q_id", questionId);
                    map.put("n_id", note.id);
                    map.put("subject_key", subjectKey);
                    map.put("sg_key", sgKey);
                    map.put("sp_key", spKey);

                    String param = new JSONObject(map).toJSONString();

                    // The note is captured when tapped. If the holder is rebound to another note
                    // before the reply arrives, the new count still goes to the liked note and not
                    // to the one now shown.
                    final NoteBean praised = note;
                    Api api = new Api(activity.unit.unitKey, "submit_praise", param, new ApiCallBack() {
                        @Override
                        public void onResponse(String success_result, boolean isCache) {
                            applyPraise(praised, success_result);
                        }

                        @Override
                        public void onError(String failed_result) {
                            NoteChildWidgetOnClickListener.this.onError(failed_result);
                        }
                    }, activity);
                    api.request();
                    break;
            }
        }


        @Override
        public void onResponse(String success_result, boolean isCache) {
            applyPraise(note, success_result);
        }

        /**
         * Reads rt.s and, when true, copies up and upd from rt.d into the given note; a false s
         * leaves the note as it was, with no message. Example: a reply with up 5 and upd true sets
         * target.up to 5 and target.upd to true.
         */
        private void applyPraise(NoteBean target, String success_result) {
            JSONObject rt = JsonUtil.parseJsonObject(success_result).getJSONObject("rt");
            boolean s = rt.getBooleanValue("s");
            if (s) {
                JSONObject d = rt.getJSONObject("d");
                int up = d.getIntValue("up");
                boolean upd = d.getBooleanValue("upd");
                target.up = up;
                target.upd = upd;
                //局部更新
                if (note == target) {
                    adapter.notifyItemChanged(getAdapterPosition());
                }
            }


        }

        @Override
        public void onError(String failed_result) {
            LogUtil.logVerbose("点赞failed_result=" + failed_result);
        }
    }

    /**
     * 打开笔记编辑页
     */
    private void openWriteNote(String qId, String content) {
        Intent mIntent = new Intent(activity, WriteNoteActivity.class);
        mIntent.putExtra("unit", activity.unit);
        mIntent.putExtra("qId", qId);
        mIntent.putExtra("noteContent", content);
        mIntent.putExtra("subject_key", subjectKey);
        // Request code 7 identifies this result to the host activity; qId, noteContent and
        // subject_key are the keys WriteNoteActivity reads in initData.
        activity.startActivityForResult(mIntent, 7);
    }
}
