package cn.edu.brarador.cqutprint.uilib;

/**
 * Progress is reported as a value out of max; for example, 30 of 120 is a quarter.
 */
public interface OnProgressBarListener {
    /**
     * 更新进度
     * @param max 最大值
     */
    void onProgressChange(int progress, int max);
}
