/*
 * Live-room chat page. The fragment reads a room JSON and a user ID from its arguments, logs into
 * the Tencent IM SDK, joins the group named by chatroom_code, and then listens for that group's
 * text messages, adding each one to a RecyclerView adapter. Typing happens in a PopupWindow with
 * its own EditText and send button; showing it dims the activity window, and dismissing it
 * restores full opacity. Sending needs conversation, which is set only after a successful join.
 * autoScroll and chatCount decide whether arrivals pull the list down, and destroyed keeps a late
 * join from registering a listener.
 */
package cn.net.eldatia.zjt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.units.user_course_live.adapter.ChatRoomAdapter;
import cn.net.eldatia.zjt.units.user_course_live.model.ChatRoomBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.business.InitBusiness;
import cn.net.eldatia.zjt.utils.business.LoginBusiness;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 直播间聊天页面
 */
public class ChatRoomFragment extends Fragment implements TextWatcher, View.OnClickListener, TIMMessageListener {
    /**
     * Fragment的参数设置
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String roomInfo;
    String userId;
    private String chatRoomCode;
    private Activity activity;
    private TIMConversation conversation;
    private String nickName;
    private String faceUrl;
    private ChatRoomAdapter chatAdapter;
    /**
     * True while the last visible row is the last chat row, and only then do incoming messages
     * scroll to the bottom. It starts true so the first messages are followed.
     */
    private boolean autoScroll = true;
    /**
     * Set in onDestroy and checked when the group join succeeds, so a join that finishes after
     * teardown leaves conversation unset and adds no listener.
     */
    private boolean destroyed = false;
    /**
     * Copy of the adapter count, refreshed after each add; the scroll listener compares it with
     * the last visible position.
     */
    private int chatCount = 0;
    private PopupWindow inputPopup;
    private InputMethodManager inputMethodManager;
    private EditText inputEditText;
    private StateButton sendButton;
    private View rootView;
    @BindView(R.id.erv_chat)
    EasyRecyclerView ervChat;
    @BindView(R.id.rl_chat_room)
    RelativeLayout rlChatRoom;
    @BindView(R.id.ll_chat_input)
    LinearLayout llChatInput;
    @BindView(R.id.text_panel)
    LinearLayout textPanel;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.underline)
    View underline;

    /**
     * param1 becomes roomInfo, a JSON string read for chatroom_code and usersig; param2 becomes
     * userId, which is passed to login2.
     */
    public static ChatRoomFragment newInstance(String param1, String param2) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            roomInfo = getArguments().getString(ARG_PARAM1);
            userId = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's life. The first call inflates, binds, logs
        // in and builds the popup; later calls only detach the cached view from its old parent so
        // it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_room_zjt, null);
            ButterKnife.bind(this, rootView);
            loginChatRoom();
            initChatInputView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogUtil.logDebug("loadingPage已经不为空了: parent: " + parent.getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
        }
        // Binding on every call keeps the @BindView fields pointing at rootView's views when the
        // cached view is reused.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 初始化输入布局UI
     */
    private void initChatInputView() {
        rlChatRoom.setBackgroundColor(Style.gray5);
        llChatInput.setBackgroundColor(Style.white1);
        Drawable backgroundDrawable = textPanel.getBackground();
        backgroundDrawable = DrawableUtil.tintDrawable(backgroundDrawable, Style.gray5);
        textPanel.setBackground(backgroundDrawable);
        tvHint.setText("说说你的看法");
        tvHint.setTextColor(Style.gray2);
        underline.setBackgroundColor(Style.gray4);
        //初始化窗口视图---------------------------------------------------------------
        ervChat.setLayoutManager(new LinearLayoutManager(activity));
        ervChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    LogUtil.logInfo("lastItemPosition=" + lastItemPosition + ",chatCount=" + chatCount);
                    // Checked only when the scroll state changes. With chatCount 10, a last
                    // visible position of 9 turns autoScroll on and 7 turns it off; with no
                    // messages, chatCount 0 gives -1, which matches RecyclerView's no-position
                    // value of -1.
                    if (lastItemPosition == chatCount - 1) {
                        autoScroll = true;
                    } else {
                        autoScroll = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        chatAdapter = new ChatRoomAdapter(activity);
        ervChat.setAdapter(chatAdapter);
        // 初始化输入视图相关
        View layout = View.inflate(activity, R.layout.view_chat_input_zjt, null);
        LinearLayout inputLayout = (LinearLayout) layout.findViewById(R.id.ll_chat_input);
        LinearLayout textPanel = (LinearLayout) layout.findViewById(R.id.ll_text_panel);
        inputEditText = (EditText) layout.findViewById(R.id.et_input);
        inputLayout.setBackgroundColor(Style.white1);
        Drawable inputDrawable = textPanel.getBackground();
        textPanel.setBackground(DrawableUtil.tintDrawable(inputDrawable, Style.gray5));
        inputEditText.setHintTextColor(Style.gray2);
        inputEditText.setTextColor(Style.gray1);
        inputEditText.setTextSize(SkbApp.style.fontsize(28,false));
        // Clicks and text changes on the popup's EditText come to this fragment; onClick has no
        // case for et_input, so a click there does nothing.
        inputEditText.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handlerSend = false;
                // 做一些校验
                if (inputEditText.getText().length() <= 0) {
                    Alert.open("内容不能为空");
                } else {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        handlerSend = true;
                        // 关闭软键盘
                        if (inputPopup != null && inputPopup.isShowing()) {
                            inputPopup.dismiss();
                        }
                        hideSoftInput();
                        // 发送消息
                        sendTextMessage();
                    }
                }
                return handlerSend;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (inputPopup != null && inputPopup.isShowing()) {
                        inputPopup.dismiss();
                    }
                    hideSoftInput();
                }
            }
        });
        sendButton = (StateButton) layout.findViewById(R.id.btn_send);
        sendButton.setTextSize(SkbApp.style.fontsize(32,false));
        sendButton.setOnClickListener(this);
        sendButton.setStateBackgroundColor(Style.themeA1, Style.themeA2, Style.themeA2);
        sendButton.setStateTextColor(Style.white1, Style.themeA3, Style.themeA3);
        // Starts disabled; onTextChanged enables it once the input holds at least one character.
        sendButton.setEnabled(false);
        inputPopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 0x80000000 is ARGB black at about half opacity, drawn behind the popup content.
        inputPopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Focusable so the popup's EditText can take keyboard input; outside touches dismiss the
        // popup.
        inputPopup.setFocusable(true);
        inputPopup.setOutsideTouchable(true);
        inputPopup.setAnimationStyle(R.style.chat_input_anim);
        inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dim that onClick applies when showing the popup, whichever way
                // the popup was closed.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        inputMethodManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 登录聊天室
     */
    private void loginChatRoom() {
        //解析Json
        JSONObject roomInfoObj = JsonUtil.parseJsonObject(roomInfo);
        // chatRoomCode is the group ID for joining, for the conversation lookup, for filtering
        // incoming messages and for quitting in onDestroy.
        chatRoomCode = JsonUtil.getStringByPath(roomInfoObj, "chatroom_code");
        // Nickname and avatar come from the data pool's "p.user.profile" JSON, under the
        // "nickname" and "icon" keys.
        String userProfileJson = Pdu.dataPool.getString("p.user.profile");
        JSONObject userProfileObj = JsonUtil.parseJsonObject(userProfileJson);
        // ZJTManager's client code is passed to login2 as the user name, beside userId and the
        // room's usersig.
        String userName = ZJTManager.getInstance().clientCode;
        nickName = userProfileObj.getString("nickname");
        faceUrl = userProfileObj.getString("icon");
        String userSign = JsonUtil.getStringByPath(roomInfoObj, "usersig");
        InitBusiness.init2(SkbApp.getAppContext());
        LoginBusiness.login2(userId, userName, userSign, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.logInfo("用户登录失败，i=" + i + ",s=" + s);
                // Two error codes get their own toast text; any other code shows a generic retry
                // message.
                switch (i) {
                    case 6208:
                        //离线状态下被其他终端踢下线
                        Toast.makeText(activity, "离线状态下被其他终端踢下线", Toast.LENGTH_SHORT).show();
                        break;
                    case 6200:
                        Toast.makeText(activity, "登录失败，当前无网络", Toast.LENGTH_SHORT).show();

                        break;
                    default:
                        Toast.makeText(activity, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.logInfo("用户登录成功");
                //设置IM帐号 昵称和头像
                TIMFriendshipManager.getInstance().setFaceUrl(faceUrl, new SetNickNameTIMCallBack());
                TIMFriendshipManager.getInstance().setNickName(nickName, new SetNickNameTIMCallBack());
                //申请加入群
                TIMGroupManager.getInstance().applyJoinGroup(chatRoomCode, "申请理由无", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.logInfo("加入聊天室失败，i=" + i + ",s" + s);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.logInfo("加入聊天室成功");
                        if (destroyed) {
                            return;
                        }
                        final String groupName = chatRoomCode;
                        String identity = groupName;
                        //type：会话类型，id：会话id（单聊为对方 Id，群聊为群组 Id）
                        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, identity);
                        //设置消息监听器
                        TIMManager.getInstance().addMessageListener(ChatRoomFragment.this);
                    }
                });

            }
        });
    }

    /**
     * 设置昵称和头像的回调
     */
    private class SetNickNameTIMCallBack implements TIMCallBack{
        @Override
        public void onError(int code, String msg) {
            LogUtil.logDebug("setNickName failed: " + code + " desc");
        }

        @Override
        public void onSuccess() {
            LogUtil.logDebug("setNickName succ");
        }
    }

    /**TIMMessageListener的实现方法，处理新到来的消息
     * @param list 接收到的消息列表
     * @return
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        TIMMessage timMessage;
        //转换成各种消息，并填充到适配器中显示
        for (TIMMessage message : list) {
            TIMConversation msgConversation = message.getConversation();
            // The listener sits on TIMManager, not on the conversation, so only group messages
            // whose peer equals chatRoomCode get through.
            if (msgConversation == null || msgConversation.getType() != TIMConversationType.Group
                    || !TextUtils.equals(chatRoomCode, msgConversation.getPeer())) {
                continue;
            }
            timMessage = message;
            // A message may hold several elements. Each text element becomes one chat row, image
            // elements are passed over, and other types are only logged.
            for (int i = 0; i < message.getElementCount(); ++i) {
                TIMElem elem = message.getElement(i);
                // 获取当前元素的类型
                TIMElemType elemType = elem.getType();
                LogUtil.e("elem type: " + elemType.name());
                if (elemType == TIMElemType.Text) {
                    //文本消息
                    TIMTextElem e = (TIMTextElem) elem;
                    ChatRoomBean bean = new ChatRoomBean();
                    bean.icHeader = timMessage.getSenderProfile().getFaceUrl();
                    bean.userNickName = timMessage.getSenderProfile().getNickName();
                    bean.userMessage = e.getText();
                    chatAdapter.add(bean);
                    // chatCount is refreshed before any scroll, so later scroll-state checks
                    // compare against the new count.
                    chatCount = chatAdapter.getCount();
                    if (autoScroll) {
                        scrollToBottom();
                    }
                } else if (elemType == TIMElemType.Image) {
                    //图片消息
                }
            }

        }
        return false;
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // Clamps to 0 so an empty adapter still gets a valid position: a count of 0 or 1 gives 0,
        // and a count of 5 gives 4.
        int position = chatAdapter.getCount() - 1 > 0 ? chatAdapter.getCount() - 1 : 0;
        ervChat.scrollToPosition(position);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////       实现输入框监听事件
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 监听发送按钮是否可点击
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables send, spaces included; sendTextMessage trims the text and
        // rejects what is left empty.
        if (inputEditText.getText().length() > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, which throws ClassCastException for any other
        // context.
        activity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so a join callback still in flight does nothing. The listener is
        // then removed and the group quit, undoing what a successful join set up.
        destroyed = true;
        TIMManager.getInstance().removeMessageListener(this);
        //退出聊天室
        TIMGroupManager.getInstance().quitGroup(chatRoomCode, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.logDebug("退出聊天室失败,i=" + code + ",s=" + msg);
            }

            @Override
            public void onSuccess() {
                LogUtil.logDebug("退出聊天室成功");
            }
        });
        super.onDestroy();
    }

    /**
     * 点击输入框。弹出发送框
     * @param v
     */
    @Override
    @OnClick(R.id.text_panel)
    public void onClick(View v) {
        // Handles text_panel through @OnClick, and also the send button and the popup EditText,
        // which register this as their listener.
        switch (v.getId()) {
            case R.id.text_panel:
                // Tapping the panel toggles the popup. Opening it scrolls to the last row,
                // schedules the keyboard, shows the popup at the bottom of rlChatRoom and dims the
                // window to 0.5 alpha.
                if (inputPopup.isShowing()) {
                    inputPopup.dismiss();
                } else {
                    // 滚动到底部
                    scrollToBottom();
                    // 弹出软键盘
                    showInputDelayed();
                    inputPopup.showAtLocation(rlChatRoom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    activity.getWindow().setAttributes(lp);
                }
                break;
            case R.id.btn_send:
                // Same close-then-send steps as the IME send action.
                if (inputPopup != null && inputPopup.isShowing()) {
                    inputPopup.dismiss();
                }
                hideSoftInput();
                sendTextMessage();
                break;
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Trimmed before the empty check and before sending, so leading and trailing spaces are
        // never sent.
        final String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Alert.open("内容不能为空");
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        // A nonzero result means the element was not added, so nothing is sent.
        if (msg.addElement(elem) != 0) {
            LogUtil.e("addElement failed");
            return;
        }
        if (conversation == null) {
            Alert.open("加入聊天室失败");
        } else {
            //发送消息
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code含义请参见错误码表
                    LogUtil.e("send message failed. code: " + code + " errmsg: " + desc);
                    Alert.open("发送消息失败，请重新发送");
                }
                @Override
                public void onSuccess(TIMMessage tMessage) {//发送消息成功
                    LogUtil.logDebug("SendMsg ok");
                    // Clearing the input fires onTextChanged, which disables send again. The sent
                    // text is then added locally with the user's own nickname and face URL, and
                    // the list scrolls down whatever autoScroll is.
                    inputEditText.setText("");
                    ChatRoomBean bean = new ChatRoomBean();
                    bean.icHeader = faceUrl;
                    bean.userNickName = nickName;
                    bean.userMessage = text;
                    chatAdapter.add(bean);
                    chatCount = chatAdapter.getCount();
                    scrollToBottom();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the popup before the view goes away; its dismiss listener then restores the
        // window alpha.
        if (inputPopup != null && inputPopup.isShowing()) {
            inputPopup.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * 暂停     0.1s
     */
    private void showInputDelayed() {
        // onClick calls this just before showAtLocation, so the toggle runs 100 ms later, after
        // the popup is up; the callback is delivered on the io scheduler.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        // Uses the popup EditText's window token, so it hides the keyboard that was opened for the
        // popup.
        InputMethodManager methodManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (methodManager != null) {
            methodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * 加入聊天室回调
     */
    private class JoinGroupTIMCallBack implements TIMCallBack{
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onSuccess() {

        }
    }
}
