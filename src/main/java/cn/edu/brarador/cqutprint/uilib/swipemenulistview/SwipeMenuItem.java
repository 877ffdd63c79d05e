/*
 * Holds the settings of one swipe-menu button, filled through its setters; the context is kept
 * only so that setBackground(int) can turn a resource id into a drawable.
 */
package cn.edu.brarador.cqutprint.uilib.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its id, title, colours and width in pixels.
 */
public class SwipeMenuItem {
    private final Context context;
    private int id;
    private String title;
    private int titleSize;
    private int titleColor;
    private int width;
    private Drawable background;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }


    public void setId(int id) {
        this.id = id;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }


    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }


    public void setWidth(int width) {
        this.width = width;
    }


    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * A drawable or colour resource.
     */
    public void setBackground(int resId) {
        // Resolves the id against the context's theme, so theme attributes inside the drawable
        // take that theme's values; an id that names no drawable or colour makes Resources throw.
        this.background = context.getResources().getDrawable(resId, context.getTheme());
    }
}
