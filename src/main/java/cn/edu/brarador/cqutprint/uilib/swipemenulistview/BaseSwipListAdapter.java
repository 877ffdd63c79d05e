/*
 * List adapter base whose rows all allow swiping unless a subclass overrides
 * getSwipEnableByPosition.
 */
package cn.edu.brarador.cqutprint.uilib.swipemenulistview;

import android.widget.BaseAdapter;

public abstract  class BaseSwipListAdapter  extends  BaseAdapter{

    public boolean getSwipEnableByPosition(int position){
        return true;
    }

}
