/*
 * Builds a bottom sheet list over the current activity's content. The constructor creates a
 * full-screen, half-transparent black backdrop holding a white ListView aligned to the bottom, and
 * loads the slide-in and slide-out animations. Callers chain setItemRes, setData and
 * setOnItemSelectListener, then call build to attach the adapter and click handler, then show.
 * Tapping an item reports its text and position and dismisses; tapping the backdrop only
 * dismisses.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import cn.edu.brarador.cqutprint.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部列表选项窗 的自定义弹窗,可以用这个做一个地域选择、性别选择之类的弹窗
 */
public class BottomOptionView {
    /**
     * The activity's content view; show and dismiss add the backdrop here and remove it again.
     */
    ViewGroup rootView;
    private RelativeLayout container;
    private ListView listView;
    /**
     * Each entry is a one-key map, the shape SimpleAdapter expects; key is the only column bound
     * to the item view.
     */
    List<Map<String, String>> data = new ArrayList<>();
    private SimpleAdapter adapter;
    private final static String key = "item";
    private OnItemSelectListener selectListener;
    /**
     * Held weakly; setItemRes reads it later to create the adapter.
     */
    private WeakReference<Activity> activityWeakReference;
    private Animation inAnim;
    private Animation outAnim;

    public BottomOptionView(Activity activity) {
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        listView = new ListView(activity);
        activityWeakReference = new WeakReference<>(activity);
        container = new RelativeLayout(activityWeakReference.get());
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listView.setLayoutParams(params);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        container.addView(listView);
        container.setBackgroundColor(Color.parseColor("#80000000"));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        outAnim = AnimationUtils.loadAnimation(activity,getAnimationResource(false));
        inAnim = AnimationUtils.loadAnimation(activity,getAnimationResource(true));
    }

    public BottomOptionView setOnItemSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * itemId is the TextView id inside item_res that shows each string; call this before build, or
     * build sets a null adapter.
     */
    public BottomOptionView setItemRes(int item_res, final int itemId) {
        adapter = new SimpleAdapter(activityWeakReference.get(), data, item_res, new String[]{key}, new int[]{itemId});
        return this;
    }

    public BottomOptionView setData(List<String> data) {
        // Appends rather than replaces, so repeated calls add up.
        for (int i = 0; i < data.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put(key, data.get(i));
            this.data.add(map);
        }
        return this;
    }

    public BottomOptionView build() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectListener != null) {
                    // position indexes data directly, matching the order in which the strings were
                    // added.
                    selectListener.onSelect(data.get(position).get(key), position);
                }
                dimiss();
            }
        });
        return this;
    }

    public void show() {
        // The backdrop can have only one parent, so show must not be called again until dismissal
        // has removed it; otherwise addView throws.
        rootView.addView(container);
        listView.startAnimation(inAnim);
    }

    public void dimiss() {
        // Each call sets a new listener on the shared exit animation, replacing the previous one.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after the animation callback returns instead of
                // inside it.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(container);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        listView.startAnimation(outAnim);
    }

    /**
     * true picks the slide-in-from-bottom animation, false the slide-out.
     */
    public static int getAnimationResource(boolean isInAnimation){
        return isInAnimation?R.anim.pickerview_slide_in_bottom:R.anim.pickerview_slide_out_bottom;
    }
    public interface OnItemSelectListener {
        void onSelect(String Item, int posisiton);
    }
}
