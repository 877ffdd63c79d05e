/*
 * Interface for indicator views: setup with count, gravity and orientation, then current index.
 */
package cn.edu.brarador.cqutprint.uilib.RollViwePager;

/**
 * 图片轮播下标接口
 */

public interface HintView {


    void setCurrent(int current);

    void initView(int length, int gravity, int orientation);
}
