package cn.edu.brarador.cqutprint.module.print.presenter;

/**
 * 打印流程Presenter
 */
public class PrintTipsPresenter {
}
