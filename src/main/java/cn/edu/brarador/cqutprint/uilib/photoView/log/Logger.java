/*
 * Logging contract with verbose, debug, info, warn and error levels, each offered in a plain form
 * and in one that also takes a throwable; every method returns an int.
 */
package cn.edu.brarador.cqutprint.uilib.photoView.log;

/**
 * 日志输出接口
 */
public interface Logger {


    // 输出详细的日志
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    // 输出调试信息
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    // 输出提示
    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    // 输出警告
    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    // 输出错误
    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
    
}
