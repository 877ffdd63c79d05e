/*
 * Single callback that receives a SwipeMenu to populate.
 */
package cn.edu.brarador.cqutprint.uilib.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
