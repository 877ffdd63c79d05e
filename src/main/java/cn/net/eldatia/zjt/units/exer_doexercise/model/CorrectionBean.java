/*
 * One checkbox row of the correction form: a type code, its text and whether it is ticked.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.model;

public class CorrectionBean {

    public int type;
    public String text;
    public boolean isChecked;
}
