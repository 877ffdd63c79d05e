package cn.net.eldatia.zjt.units.exer_doexercise.model;

/**
 * Booleans start false and up starts at 0 until set.
 */
public class NoteBean {

    public String id;
    public String n;
    public String d;
    public String c;
    public String p;
    public boolean upd;
    public int up;
    public boolean isSelf;
    public boolean isEnd;
}
