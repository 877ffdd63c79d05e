/*
 * Plain data holder of public string fields plus one int, with no behaviour.
 */
package cn.net.eldatia.zjt.units.user_note.model;

public class UserNoteListBean {
	public String d, id, n, nc, p, qc;
	public String qid;
	public int up;
}
