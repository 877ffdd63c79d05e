/*
 * Shows a fixed number of character slots, each marked by a dash, with the typed characters drawn
 * centered above their dashes. A hidden full-size EditText receives the input, and
 * afterTextChanged copies its text into charArray and picks the dash to highlight. dispatchDraw
 * then paints the dashes and the characters, or the hint when empty, on top. Callers can also
 * subscribe to throttled text changes.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 带间隔的编辑框
 */
public class SpaceEdittext extends RelativeLayout implements TextWatcher {
    private Paint mPaint;
    private static final int dashSize = 1;
    private EditText editText;

    @ColorInt
    private int hintColor;
    @ColorInt
    private int dashColor;
    @ColorInt
    private int textColor;
    private int textSize;
    private int hintSize;
    private int h;
    private int w;
    private int dashWidth; //下划线的宽度
    private int dashGap; //下划线之间的间距

    /**
     * Number of slots and maximum input length; it defaults to 0 when the attribute is absent, and
     * then nothing can be typed and no dashes are drawn.
     */
    private int textNum = 0;

    private String hint = "";

    private int dashSelectedColor = 0xfffd8420;
    /**
     * Index of the dash drawn in the selected color; -1 highlights none.
     */
    private int selectIndex = -1;

    /**
     * Copy of the current input, or null when it is empty; getText and the drawing read it.
     */
    private char []charArray = null;
    private WeakReference<Subscriber<CharSequence>> mTextWatcher;
    /**
     * Throttle window in seconds, read only when setmTextWatcher subscribes.
     */
    private int textChangeWacthTime = 1;
    public SpaceEdittext(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SpaceEdittext,defStyleAttr,0);
        textNum = a.getInteger(R.styleable.SpaceEdittext_textNum,0);
        textSize = a.getDimensionPixelSize(R.styleable.SpaceEdittext_textSize, dpUtils.dip2px(context, 17));
        hintSize = a.getDimensionPixelSize(R.styleable.SpaceEdittext_hintSize, dpUtils.dip2px(context, 17));
        dashWidth = a.getDimensionPixelSize(R.styleable.SpaceEdittext_dashWidth, dpUtils.dip2px(context, 40));
        dashGap = a.getDimensionPixelSize(R.styleable.SpaceEdittext_dashGap, dpUtils.dip2px(context, 10));
        hintColor = a.getColor(R.styleable.SpaceEdittext_hintColor,Color.LTGRAY);
        dashColor = a.getColor(R.styleable.SpaceEdittext_dashColor,Color.LTGRAY);
        dashSelectedColor = a.getColor(R.styleable.SpaceEdittext_dashSelectedColor,dashSelectedColor);
        hint = a.getString(R.styleable.SpaceEdittext_hint);
        if(hint == null){
            hint = "";
        }
        textColor = a.getColor(R.styleable.SpaceEdittext_textColor,0xff666666);
        a.recycle();
        editText = new EditText(context);
        editText.setCursorVisible(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//API 16以上
            editText.setBackground(null);
        }else{
            editText.setBackgroundColor(Color.WHITE);
        }
        // The inner field's own text has zero alpha and a tiny size and its cursor is hidden, so
        // only the custom drawing shows while the field still takes focus and input.
        editText.setTextColor(0xffffff);
        editText.setTextSize(0.1f);
        //Edittext最大可输入字符数
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textNum)});
        editText.setInputType(4099);
        editText.addTextChangedListener(this);
        // Losing focus clears the highlight; the view redraws either way.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                selectIndex = -1; //-1表示不用画高亮
            }
            invalidate();
        });
        // Full size, so a tap anywhere on the view focuses the input.
        addView(editText,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SpaceEdittext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.h = h;
        this.w = w;
    }

    /**
     * Left empty; all painting happens in dispatchDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child draws first, so the dashes and characters land above the inner field.
        super.dispatchDraw(canvas);
        drawDashLine(canvas, mPaint, textNum, dashWidth, dashGap);
        drawTextOrHint(canvas, mPaint);
    }

    public String getText() {
        if(charArray!=null){
            return new String(charArray);
        }
        return "";
    }

    private void drawTextOrHint(Canvas canvas, Paint mPaint) {
        if(charArray == null || charArray.length == 0){
            mPaint.setColor(hintColor);
            mPaint.setTextSize(hintSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // baseLine holds the hint width; with centered alignment, drawing at half that width
            // starts the hint at the left edge.
            float baseLine = mPaint.measureText(hint);
            Rect mrect = new Rect(0,0,(int)baseLine,h);
            // Centers the text vertically: with h 100, font top -30 and bottom 8, the baseline is
            // (100 + 0 - 8 + 30) / 2 = 61.
            int baseline = (mrect.bottom + mrect.top -fontMetrics.bottom -fontMetrics.top)/2;
            canvas.drawText(hint, baseLine/2, baseline, mPaint);
        }else{
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.CENTER);

            for(int i = 0;i<charArray.length;i++){
                String str =new String(new char[]{charArray[i]});
                Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
                Rect mrect = new Rect(i*(dashGap+dashWidth),0,(i+1)*(dashWidth+dashGap) - dashGap,h);
                int baseline = (mrect.bottom + mrect.top -fontMetrics.bottom -fontMetrics.top)/2;
                // Slot i spans i*(dashWidth+dashGap) to that plus dashWidth, and the x here is the
                // slot's center; with dashWidth 120 and dashGap 30, slot 1 spans 150 to 270 and
                // its character sits at 210.
                canvas.drawText(str, (i+1)*(dashWidth+dashGap) - dashGap - dashWidth/2, baseline, mPaint);
            }
        }
    }

    private void drawDashLine(Canvas canvas,Paint mPaint,int dashNum,int dashWidth,int dashGap){
        int startPosX = 0 ; //开始点
        mPaint.setStrokeWidth(dashSize);
        for(int i = 0;i<dashNum;i++){
            int startX = startPosX + (dashWidth+dashGap)*i ;
            int endX = startX + dashWidth;
            // For the last dash this gives the same end as startX + dashWidth.
            if(i == dashNum - 1){
                endX = (i+1) * (dashWidth+dashGap) - dashGap;
            }
            if(selectIndex == i){
                mPaint.setColor(dashSelectedColor);
            }else{
                mPaint.setColor(dashColor);
            }
            canvas.drawLine(startX,h - 1,endX,h - 1,mPaint);
        }
    }

    public void setmTextWatcher(Subscriber<CharSequence> mTextWatcher) {
        this.mTextWatcher = new WeakReference<Subscriber<CharSequence>>(mTextWatcher);
        if(mTextWatcher!=null){
            // throttleLast emits only the latest text once per window, so a subscriber sees the
            // final value of a burst of typing about textChangeWacthTime seconds later; each call
            // adds another subscription.
            RxTextView.textChanges(editText)
                    .throttleLast(textChangeWacthTime, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mTextWatcher);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        //输入数变化 重新绘制
        if(!TextUtils.isEmpty(str)){
            charArray = str.toCharArray();
            // Highlights the dash under the last typed character; for "ab" that is index 1.
            selectIndex = str.length() - 1;
        }else{
            charArray = null;
            selectIndex = -1;
        }
        invalidate();
    }

    /**
     * Affects only subscriptions made after it, so call it before setmTextWatcher.
     */
    public void setTextChangeWacthTime(int textChangeWacthTime) {
        this.textChangeWacthTime = textChangeWacthTime;
    }
}
