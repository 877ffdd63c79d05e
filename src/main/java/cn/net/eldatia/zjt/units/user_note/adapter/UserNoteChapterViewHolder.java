/*
 * Binds one PointBean to a chapter row, showing its name and the count that matches the note type,
 * styled with the shared theme colours and font sizes. The note type fixed at construction picks
 * both the right-hand icon and which comprehensive counter is shown. Taps on the count area go to
 * a single ERVRightOnItemClickListener with the holder's current adapter position, and
 * UserNoteChapterAdapter sets itself as that listener.
 */
package cn.net.eldatia.zjt.units.user_note.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.PointBean;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UserNoteChapterViewHolder extends BaseViewHolder<Object> {
    private BaseUnitActivity activity;
    private PointBean point;
    private final TextView countView;
    private final TextView titleView;
    private final View bottomLine;
    private View topLine;
    private final LinearLayout container;
    private final ImageView dotView;
    private String noteType;
    private final View underline;
    private final ImageView iconView;
    private final LinearLayout noteCountArea;
    private String iconUrl;

    public UserNoteChapterViewHolder(ViewGroup parent, Context context, String noteType) {
        super(parent, R.layout.item_qv_lv1_zjt);
        // The context must be a BaseUnitActivity, otherwise this cast throws ClassCastException.
        activity = (BaseUnitActivity) context;
        this.noteType = noteType;
        countView = $(R.id.tv_count);
        titleView = $(R.id.title);
        bottomLine = $(R.id.bottom_line);
        topLine = $(R.id.top_line);
        container = $(R.id.ll_container);
        dotView = $(R.id.iv_dot);

        underline = $(R.id.underline);
        iconView = $(R.id.iv_icon);
        noteCountArea = $(R.id.ll_note_count_area);
        // Both the listener and getAdapterPosition are read when the tap happens, so a listener
        // set after construction is used and the position is where the row sits at tap time.
        noteCountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNoteCountClick(view, getAdapterPosition());
                }
            }
        });
        // noteType must not be null, as a switch on a null String throws NullPointerException; for
        // "wrong" or any unlisted type iconUrl stays null.
        switch (noteType) {
            case "mynote":
                // 我的笔记是查看list的
                iconUrl = SkbApp.style.icon("showlist");
                break;
            case "wrong":
                break;
            case "favorited":
                // 收藏的题目，点击是做题
                iconUrl = SkbApp.style.icon("doexercise");
                break;
            case "updnote":
                // 我的更新笔记是查看list的
                iconUrl = SkbApp.style.icon("showlist");
                break;
        }
    }

    @Override
    public void setData(Object cs) {
        bind((PointBean) cs);
    }

    public void bind(final PointBean point) {
        this.point = point;
        titleView.setText(point.name);
        // One counter is shown per type, e.g. "favorited" with comprehensive.allFavorited 7
        // displays "7"; an unlisted type leaves the text the recycled view last had, and
        // point.comprehensive must be non-null for the four listed types.
        switch (noteType) {
            case "wrong":
                countView.setText(point.comprehensive.allWrong + "");
                break;
            case "favorited":
                countView.setText(point.comprehensive.allFavorited + "");
                break;
            case "mynote":
                countView.setText(point.comprehensive.allNoted + "");
                break;
            case "updnote":
                countView.setText(point.comprehensive.allUpdnoted + "");
                break;
        }

        Drawable drawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3.0F));
        dotView.setImageDrawable(drawable);
        container.setBackgroundColor(Style.gray6);
        titleView.setTextSize(SkbApp.style.fontsize(30, false));
        titleView.setTextColor(Style.gray1);
        countView.setTextColor(Style.themeA1);
        countView.setTextSize(SkbApp.style.fontsize(24, false));
        underline.setBackgroundColor(Style.gray4);
        bottomLine.setBackgroundColor(Style.themeA1);
        topLine.setBackgroundColor(Style.themeA1);
        CommonUtil.loadBitmapInto(iconUrl, Style.themeA1, iconView);
        // isEnd marks the last point, whose bottom line and divider are hidden; both are made
        // visible again otherwise because the view may be recycled from a last row.
        if (point.isEnd) {
            bottomLine.setVisibility(View.INVISIBLE);
            underline.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            underline.setVisibility(View.VISIBLE);
        }
    }

    /* 点击监听 */
    private ERVRightOnItemClickListener listener;
    public interface ERVRightOnItemClickListener {
        void onNoteCountClick(View v, int position);
    }

    public void setOnNoteCountClickListener(ERVRightOnItemClickListener listener) {
        this.listener = listener;
    }
}
