/*
 * Shows one chat-room message as a list row. The constructor inflates the row layout, looks up its
 * four views and applies fixed background, colours and font sizes once. Each later bind fills in
 * only the sender's circular avatar, nickname and message text from a ChatRoomBean.
 */
package cn.net.eldatia.zjt.units.user_course_live.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.ui.adapter.GlideCircleTransform;
import cn.net.eldatia.zjt.units.user_course_live.model.ChatRoomBean;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ChatRoomViewHolder extends BaseViewHolder<Object> {


    private final LinearLayout containerLayout;
    private final ImageView avatarView;
    private final TextView senderView;
    private final TextView messageView;

    @Override
    public void setData(Object data) {
        // The list hands rows plain Objects, so anything other than a ChatRoomBean here throws
        // ClassCastException.
        bindChatRoom((ChatRoomBean) data);
    }

    public ChatRoomViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_chat_content_zjt);
        containerLayout = $(R.id.ll_container);
        avatarView = $(R.id.iv_avatar);
        senderView = $(R.id.tv_sender);
        messageView = $(R.id.tv_msg);

        // Colours and sizes do not depend on the bean, so they are set once per holder rather than
        // on every bind.
        containerLayout.setBackgroundColor(Style.gray5);

        senderView.setTextSize(SkbApp.style.fontsize(24, false));
        senderView.setTextColor(Style.gray2);

        messageView.setTextColor(Style.gray1);
        messageView.setTextSize(SkbApp.style.fontsize(28, false));
    }

    public void bindChatRoom(ChatRoomBean bean) {
        // Calls the base setData, not this class's override, which would call bindChatRoom again
        // and recurse without end.
        super.setData(bean);
        Glide.with(getContext()).load(bean.icHeader).transform(new GlideCircleTransform(getContext())).into(avatarView);
        senderView.setText(bean.userNickName);
        messageView.setText(bean.userMessage);
    }
}
