package cn.net.eldatia.zjt.units.exer_doexercise.model;

/**
 * Both booleans default to false, so covers are off unless set.
 */
public class ExerStaticInfoBean {

    public String locate;
    public boolean show_cover;
    public boolean show_groupcover;
}
