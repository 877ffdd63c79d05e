/*
 * Single no-argument callback for when an animation finishes.
 */
package cn.edu.brarador.cqutprint.uilib.badgeview.interfaces;

/**
 * 动画监听接口
 */

public interface IAnimationListener {

    void onAnimationEnd();

}
