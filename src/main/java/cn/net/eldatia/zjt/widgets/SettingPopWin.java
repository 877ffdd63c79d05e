/*
 * Popup panel that lets the user pick a font size on a seek bar and switch between day and night
 * mode, reporting both choices to an OnSettingPopWinListener. The constructor reads icon strings
 * and the allowed font-size list from the app's style and data pool, inflates the layout, sets
 * text sizes and colors, configures the seek bar range, and shows the mode stored in shared
 * preferences. A font size reaches the listener only when the bar settles on a new value, while a
 * mode tap updates the icons and calls the listener at once. setListener must be called before a
 * mode container is tapped, because onClick calls the listener without a null check.
 */
package cn.net.eldatia.zjt.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.widgets.seekbar.BubbleSeekBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 字号与日夜间模式的设置弹出框
 */

public class SettingPopWin extends PopupWindow implements View.OnClickListener  {

	private View contentView;
	private Context context;
	private BubbleSeekBar fontSeekBar;
	private TextView settingText, smallText, bigText, smallAText, bigAText, nightModeText, dayModeText;
	private ImageView nightModeImage, dayModeImage;
	private LinearLayout dayContainer, nightContainer, popLayout;
	private boolean isDarkMode;
	private OnSettingPopWinListener listener;
	private View underline;
	/**
	 * Icon data from SkbApp.style.icon, handed to CommonUtil.loadBitmapInto with a tint color.
	 */
	private String nightModeImageBytes;
	private String dayModeImageBytes;
	private String dayModeActivedImageBytes;
	private String nightModeActivedImageBytes;
	/**
	 * Starts at -1 so the first settled value always reaches the listener; later calls with the
	 * same value are ignored. Example: settling on 16 twice calls onFontSizeSelected(16) once.
	 */
	private int lastProgress = -1;
	/**
	 * Bounds and last index of the configured font-size list; all three stay 0 if the list is
	 * missing or empty.
	 */
	private int minFontSize;
	private int maxFontSize;
	private int maxFontIndex;

	public SettingPopWin(Context context){

		// Must run before the seek bar is configured further down, because it fills minFontSize,
		// maxFontSize and maxFontIndex.
		loadImageBytes();

		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.exer_setting_zjt, null);
		fontSeekBar = (BubbleSeekBar)contentView.findViewById(R.id.sb_font_line);
		settingText = (TextView)contentView.findViewById(R.id.tv_setting);
		settingText.setOnClickListener(this);
		smallText = (TextView)contentView.findViewById(R.id.tv_small);
		bigText = (TextView)contentView.findViewById(R.id.tv_big);
		smallAText = (TextView)contentView.findViewById(R.id.tv_small_a);
		bigAText = (TextView)contentView.findViewById(R.id.tv_big_a);
		nightModeText = (TextView)contentView.findViewById(R.id.tv_night_mode);
		dayModeText = (TextView)contentView.findViewById(R.id.tv_day_mode);
		nightModeImage = (ImageView)contentView.findViewById(R.id.iv_night_mode);
		dayModeImage = (ImageView)contentView.findViewById(R.id.iv_day_mode);
		dayContainer = (LinearLayout)contentView.findViewById(R.id.ll_day_container);
		dayContainer.setOnClickListener(this);
		nightContainer = (LinearLayout)contentView.findViewById(R.id.ll_night_container);
		nightContainer.setOnClickListener(this);
		popLayout = (LinearLayout)contentView.findViewById(R.id.pop_layout);
		underline = (View)contentView.findViewById(R.id.underline);

		applyColors();

		smallText.setTextSize(SkbApp.style.fontsize(24, false));
		settingText.setTextSize(SkbApp.style.fontsize(28, false));
		smallAText.setTextSize(SkbApp.style.fontsize(30, false));
		bigAText.setTextSize(SkbApp.style.fontsize(40, false));
		nightModeText.setTextSize(SkbApp.style.fontsize(28, false));
		bigText.setTextSize(SkbApp.style.fontsize(24, false));
		dayModeText.setTextSize(SkbApp.style.fontsize(28, false));
		fontSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
				LogUtil.logVerbose("onProgressChanged,progress=" + progress);
			}

			@Override
			public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
				LogUtil.logVerbose("getProgressOnActionUp,progress=" + progress);
			}

			@Override
			public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
				// Fires only after the bar settles, so intermediate drag values never reach the
				// listener.
				if (lastProgress == progress){
					return;
				}
				if (listener != null){
					listener.onFontSizeSelected(progress);
				}
				lastProgress = progress;
				LogUtil.logVerbose("getProgressOnFinally,progress=" + progress);
			}
		});

		// Example: a list of 14, 16, 18, 20 gives min 14, max 20 and 3 sections, one for each gap
		// between listed sizes.
		fontSeekBar.getConfigBuilder().min((float) minFontSize).max((float) maxFontSize).sectionCount(maxFontIndex).trackColor(Style.gray2).secondTrackColor(Style.themeA1).build();

		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The stored mode is only read here; a new selection goes to the listener and is not
		// written back by this class.
		isDarkMode = preferences.getBoolean("isDark", false);
		if (isDarkMode){
			// The active mode's container is disabled, so it gets no clicks and only the other
			// mode can be tapped.
			nightContainer.setEnabled(false);
			dayContainer.setEnabled(true);

			CommonUtil.loadBitmapInto(dayModeImageBytes, Style.gray2, dayModeImage);
			CommonUtil.loadBitmapInto(nightModeActivedImageBytes, Style.themeA1, nightModeImage);
		}else {
			nightContainer.setEnabled(true);
			dayContainer.setEnabled(false);

			CommonUtil.loadBitmapInto(dayModeActivedImageBytes, Style.themeA1, dayModeImage);
			CommonUtil.loadBitmapInto(nightModeImageBytes, Style.gray2, nightModeImage);
		}

		setOutsideTouchable(true);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches land on the whole content view; a release above the panel's top
				// dismisses the popup. Example: panel top 300, release at y 120 dismisses, release
				// at y 400 does not.
				int top = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(y < top){
						dismiss();
					}
				}
				// Returning true consumes every touch, so none falls through to views behind the
				// popup.
				return true;
			}
		});

		this.setContentView(contentView);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key events such as back, which dismisses it.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// PopupWindow has long needed a background drawable for outside touches and back presses
		// to dismiss it, so one is always set.
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.setting_anim);
	}

	/**
	 * Colors come from Style fields and are applied once at construction; later style changes are
	 * not picked up.
	 */
	private void applyColors(){
		popLayout.setBackgroundColor(Style.white1);
		underline.setBackgroundColor(Style.gray4);
		settingText.setTextColor(Style.gray2);
		smallText.setTextColor(Style.gray2);
		bigText.setTextColor(Style.gray2);
		smallAText.setTextColor(Style.black1);
		bigAText.setTextColor(Style.black1);
		nightModeText.setTextColor(Style.gray2);
		dayModeText.setTextColor(Style.gray2);
	}

	private void loadImageBytes() {
		nightModeActivedImageBytes = SkbApp.style.icon("nightmode_active");
		dayModeImageBytes = SkbApp.style.icon("daymode");
		dayModeActivedImageBytes = SkbApp.style.icon("daymode_active");
		nightModeImageBytes = SkbApp.style.icon("nightmode");

		// Expects a JSON object whose "android" array lists the allowed sizes in ascending order,
		// since the first entry becomes the minimum and the last the maximum.
		String fontSizeConfig = Pdu.dataPool.getString("c.style.dynamicfontsize_list");
		JSONObject configObject = JsonUtil.parseJsonObject(fontSizeConfig);
		JSONArray fontSizes = configObject.getJSONArray("android");
		if (fontSizes != null && fontSizes.size() > 0){
			minFontSize = fontSizes.getIntValue(0);
			maxFontIndex = fontSizes.size() - 1;
			maxFontSize = fontSizes.getIntValue(maxFontIndex);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.ll_night_container){
			// Redraws the seek bar; the mode change below is not tied to the bar's value.
			fontSeekBar.invalidate();
			isDarkMode = true;
			nightContainer.setEnabled(false);
			dayContainer.setEnabled(true);

			CommonUtil.loadBitmapInto(dayModeImageBytes, Style.gray2, dayModeImage);
			CommonUtil.loadBitmapInto(nightModeActivedImageBytes, Style.themeA1, nightModeImage);
			listener.onDarkModeSelected(true);
		}else if (vId == R.id.ll_day_container){
			fontSeekBar.invalidate();
			isDarkMode = false;
			nightContainer.setEnabled(true);
			dayContainer.setEnabled(false);

			CommonUtil.loadBitmapInto(dayModeActivedImageBytes, Style.themeA1, dayModeImage);
			CommonUtil.loadBitmapInto(nightModeImageBytes, Style.gray2, nightModeImage);
			listener.onDarkModeSelected(false);
		}
	}

	public void setListener(OnSettingPopWinListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress){
		if (fontSeekBar != null){
			// Clamps into the configured range. Example: with 14 to 20, a request of 30 sets 20
			// and one of 10 sets 14.
			if (progress < minFontSize){
				progress = minFontSize;
			}
			if (progress > maxFontSize){
				progress = maxFontSize;
			}
			fontSeekBar.setProgress(progress);
		}
	}

	public interface OnSettingPopWinListener{
		void onFontSizeSelected(int progress);

		void onDarkModeSelected(boolean isDark);
	}
}
