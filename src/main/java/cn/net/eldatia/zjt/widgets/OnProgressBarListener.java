/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package cn.net.eldatia.zjt.widgets;

public interface OnProgressBarListener {
}
