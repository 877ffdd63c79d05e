/*
 * Builds a title bar as a RelativeLayout holding three child views created in code: a left image
 * button, a right text button and a centered title. The three-argument constructor reads all
 * styling from the TopBar XML attributes once, applies it to the children and adds them with fixed
 * alignment rules, and nothing is re-read later. Clicks go through two listener interfaces whose
 * fields are read at click time, so listeners may be set any time after construction. The right
 * button starts hidden, and the public setters change visibility, text, colors and the title after
 * inflation.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.utils.dpUtils;

/**
 * 自定义顶部栏
 */

public class TopBar extends RelativeLayout {
    private onRightBtnClickListener rclickListener;
    private onLeftBtnClickListener lclickListener;
    private ImageView mLeftBtn;
    private TextView mRightBtn, mTitle;
    private LayoutParams leftParams, rightParams, titleParams;

    /*左按钮属性*/
    private Drawable mLeftBg;
    private String mLeftText;
    private int mLeftTextColor;
    private int mLeftBtnHeight, mLeftBtnWidth, mLeftBtnTopMargin;
    private float mLeftBtnLeftMargin;

    /*右按钮属性*/
    private Drawable mRightBg;
    private String mRightText;
    private int mRightTextColor;
    private int mRightBtnHeight, mRightBtnWidth, mRightBtnTopMargin;
    private float mRightBtnRightMargin;

    /*title属性*/
    private String mTitleText;
    private int mTitleTextColor;
    private float mTitleTextSize;
    private int mTitleTopMargin;
    private int mBackground;

    /**
     * A bar built in code gets no attributes, so every field falls back to the defaults passed to
     * the TypedArray getters below.
     */
    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        /*获取自定义属性（按 R.styleable.TopBar 中的下标读取）*/
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        // Defaults apply only when an attribute is absent; getDimension returns float pixels,
        // while getDimensionPixelOffset truncates to whole pixels.
        mLeftTextColor = ta.getColor(R.styleable.TopBar_leftTextColor, Color.TRANSPARENT);
        mLeftBg = ta.getDrawable(R.styleable.TopBar_leftBackground);
        mLeftText = ta.getString(R.styleable.TopBar_leftText);
        mLeftBtnLeftMargin = ta.getDimension(R.styleable.TopBar_leftBtnLeftMargin, 0);
        // Left button width and height default to 0, so without leftBtnWidth and leftBtnHeight the
        // icon gets a zero-size box in the layout.
        mLeftBtnHeight = ta.getDimensionPixelOffset(R.styleable.TopBar_leftBtnHeight, 0);
        mLeftBtnWidth = ta.getDimensionPixelOffset(R.styleable.TopBar_leftBtnWidth, 0);
        mLeftBtnTopMargin = ta.getDimensionPixelOffset(R.styleable.TopBar_leftBtnTopMargin, 0);

        mRightTextColor = ta.getColor(R.styleable.TopBar_rightTextColor, 0xFF);
        mRightBg = ta.getDrawable(R.styleable.TopBar_rightBackground);
        mRightText = ta.getString(R.styleable.TopBar_rightText);
        // Fallbacks such as this 10 are raw pixels, not dp, because no density conversion is
        // applied to a default value.
        mRightBtnRightMargin = ta.getDimension(R.styleable.TopBar_rightBtnRightMargin, 10);
        mRightBtnTopMargin = ta.getDimensionPixelOffset(R.styleable.TopBar_rightBtnTopMargin, 0);
        mRightBtnHeight = ta.getDimensionPixelOffset(R.styleable.TopBar_rightBtnHeight, 10);
        mRightBtnWidth = ta.getDimensionPixelOffset(R.styleable.TopBar_rightBtnWidth, 10);

        // The fallback of 15 is also pixels, matching the pixel unit used when the size is applied
        // to the title below.
        mTitleTextSize = ta.getDimension(R.styleable.TopBar_titleTextSize, 15);
        mTitleTextColor = ta.getColor(R.styleable.TopBar_titleColor, 0xFF);
        mTitleText = ta.getString(R.styleable.TopBar_titleText);
        mTitleTopMargin = ta.getDimensionPixelOffset(R.styleable.TopBar_titleTopMargin, 0);
        mBackground = ta.getColor(R.styleable.TopBar_topBarBackground,Color.TRANSPARENT);
        setBackgroundColor(mBackground);
        // Every attribute is read before recycle, because the TypedArray goes back to a shared
        // pool and must not be touched afterward.
        ta.recycle();
        mLeftBtn = new ImageView(context);
        mRightBtn = new TextView(context);
        mTitle = new TextView(context);
        /*根据属性设置各控件*/
        mLeftBtn.setImageDrawable(mLeftBg);
        mLeftBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The right button stays hidden until a caller passes VISIBLE to setRightBtnVisible, even
        // when rightText is set in XML.
        mRightBtn.setVisibility(GONE);
        mRightBtn.setTextColor(mRightTextColor);
        // setBackground exists only from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable for the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRightBtn.setBackground(mRightBg);
        } else {
            mRightBtn.setBackgroundDrawable(mRightBg);
        }
        mRightBtn.setText(mRightText);
        mRightBtn.setGravity(Gravity.CENTER);
        mTitle.setTextColor(mTitleTextColor);
        mTitle.setText(mTitleText);
        // The unit is pixels because getDimension already converted the attribute; the TextView
        // default unit, sp, would scale it a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTitleTextSize);
        mTitle.setGravity(Gravity.CENTER);
        /*添加各控件*/
        //leftBtn
        leftParams = new LayoutParams(mLeftBtnWidth, mLeftBtnHeight);
        // The float margin is truncated, so for example 12.7px becomes 12.
        leftParams.leftMargin = (int) mLeftBtnLeftMargin;
        leftParams.topMargin = mLeftBtnTopMargin;
        // These rules take no anchor view.
        leftParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        leftParams.addRule(CENTER_VERTICAL, TRUE);
        addView(mLeftBtn, leftParams);
        //rightBtn
        rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.rightMargin = (int) mRightBtnRightMargin;
        rightParams.topMargin = mRightBtnTopMargin;
        rightParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        rightParams.addRule(CENTER_VERTICAL, TRUE);
        addView(mRightBtn, rightParams);
        //title
        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.topMargin = mTitleTopMargin;
        titleParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(mTitle, titleParams);
        /*设置点击事件*/
        mLeftBtn.setOnClickListener(view -> {
            if (lclickListener != null)
                lclickListener.onLeftBtnClick();
        });
        mRightBtn.setOnClickListener(view -> {
            if (rclickListener != null)
                rclickListener.onRightBtnClick();
        });

    }

    public void setonLeftBtnClickListener(onLeftBtnClickListener listener) {
        this.lclickListener = listener;
    }

    public void setonRightBtnClickListener(onRightBtnClickListener listener) {
        this.rclickListener = listener;
    }

    /**
     * Replaces the background that was set from rightBackground; the button's text is still drawn
     * on top of it.
     */
    public void setRightBtnImgResouce(int resID) {
        mRightBtn.setBackgroundResource(resID);
    }

    public void setLeftBtnVisible(int v) {
        mLeftBtn.setVisibility(v);
    }

    public void setRightBtnVisible(int v) {
        mRightBtn.setVisibility(v);
    }

    /**
     * A null string is ignored and the previous title stays.
     */
    public void setTitle(String s) {
        if (s != null && mTitle != null) {
            mTitle.setText(s);
        }
    }

    /**
     * Unlike the pixel size used in the constructor, TextView.setTextSize(float) reads this value
     * as sp, so 15 produces more pixels on dense screens.
     */
    public void setTitleSize(int dimen) {
        if (mTitle != null) {
            mTitle.setTextSize(dimen);
        }
    }

    /**
     * Null or empty strings are ignored and the current text stays.
     */
    public void setRightText(String s) {
        if (!TextUtils.isEmpty(s)) {
            mRightBtn.setText(s);
        }
    }

    public void setRightBtnTextColor(int color) {
        mRightBtn.setTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Each side keeps at most one listener, and setting a new one replaces the old one.
     */
    public interface onLeftBtnClickListener {
        void onLeftBtnClick();
    }

    public interface onRightBtnClickListener {
        void onRightBtnClick();
    }
}
