/*
 * Presenter contract with one start method for its owner to call.
 */
package cn.edu.brarador.cqutprint.base;

/**
 * Presenter基类
 */

public interface BasePresenter {
    void start();
}
