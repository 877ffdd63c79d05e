/*
 * Static helpers slide a view up from the bottom of a container or back down, and look up an
 * activity's content view. The dim background is tied to the animations: it appears only after the
 * slide-in ends and is cleared as soon as the slide-out starts.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.edu.brarador.cqutprint.R;

public class MyViewHelper {
    public static View findContentView(Activity activity){
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * 将一个view从底部展开显示
     */
    public static void showViewFromBottom(ViewGroup rootView ,View view){
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), MyViewHelper.getAnimationResource(true));
        rootView.addView(view);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Half-transparent black, set only once the slide-in has finished.
                view.setBackgroundColor(0x80000000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * 将一个view从底部收回来
     */
    public static void dismissViewFromBottom(ViewGroup rootView ,View view){
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), MyViewHelper.getAnimationResource(false));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the background first leaves only the sliding content visible during the
                // exit.
                view.setBackgroundColor(0x00000000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after the animation callback returns rather than
                // inside it; the view stays attached until then.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("lzs","dismissViewFromBottom  removeView");
                        rootView.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * true selects the slide-in animation and false the slide-out, the same pair BottomOptionView
     * uses.
     */
    public static int getAnimationResource(boolean isInAnimation){
        return isInAnimation?R.anim.pickerview_slide_in_bottom:R.anim.pickerview_slide_out_bottom;
    }
}
