/*
 * Binds ChatRoomFragment's @BindView fields to views found by ID in the source view. A required
 * view that is missing or has the wrong type fails with the field name in the message. The
 * text_panel view also gets a click listener that forwards to the fragment's onClick, and is kept
 * in textPanelView so unbind can remove that listener. unbind clears every bound field and the
 * listener, then drops target, so a second call throws IllegalStateException.
 */
package cn.net.eldatia.zjt.ui.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.jude.easyrecyclerview.EasyRecyclerView;

public class ChatRoomFragment_ViewBinding<T extends ChatRoomFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ChatRoomFragment_ViewBinding(final T target, View source) {
        this.target = target;
        target.ervChat = Utils.findRequiredViewAsType(source, R.id.erv_chat, "field 'ervChat'", EasyRecyclerView.class);
        target.rlChatRoom = Utils.findRequiredViewAsType(source, R.id.rl_chat_room, "field 'rlChatRoom'", RelativeLayout.class);
        target.llChatInput = Utils.findRequiredViewAsType(source, R.id.ll_chat_input, "field 'llChatInput'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.text_panel, "field 'textPanel' and method 'onClick'");
        target.textPanel = Utils.castView(view, R.id.text_panel, "field 'textPanel'", LinearLayout.class);
        textPanelView = view;
        // Clicks pass through ButterKnife's debouncing listener, which filters rapid repeats,
        // before doClick hands them to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so this guard turns a repeated unbind into
        // an exception instead of a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ervChat = null;
        target.rlChatRoom = null;
        target.llChatInput = null;
        target.textPanel = null;
        target.tvHint = null;
        target.underline = null;

        textPanelView.setOnClickListener(null);
        textPanelView = null;

        this.target = null;
    }

    private View textPanelView;
}
