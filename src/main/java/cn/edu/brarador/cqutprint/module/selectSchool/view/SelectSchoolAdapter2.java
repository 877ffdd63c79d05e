/*
 * Adapts a list of schools for a ListView, grouped by the first letter of each school's pinyin. It
 * picks one of four layouts per row and shows the capital letter on group starts and on lone rows.
 * Every pinyin read is wrapped in try, so a row without usable pinyin still gets a type and a name
 * instead of throwing. The list should be sorted by pinyin for the groups to hold together.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.school.School;

import java.util.List;

public class SelectSchoolAdapter2 extends BaseAdapter {
    /**
     * Kept by reference as passed in; getCount and getView read it directly.
     */
    private List<School> data;
    private LayoutInflater mInflater;
    /**
     * Values 0 to 3 match getViewTypeCount() of 4, because ListView requires every type to be
     * below that count.
     */
    public static final int index_type = 0;
    public static final int normal_type = 1;
    public static final int single_type = 2;
    public static final int last_type = 3;

    public SelectSchoolAdapter2(Context context, List<School> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Take first letters c, c, d, e, e at positions 0 to 4. Position 0 is index because the next
     * row is c, and 1 is last because the next row is d. Position 2 is single (prev c, next e), 3
     * is index, and 4 is last because the row before is also e.
     */
    @Override
    public int getItemViewType(int position) {
        /**
         * 一共存在4种类型
         * index_type   同一首字母分组的第一项
         * normal_type  分组的中间项
         * last_type    分组的最后一项
         * single_type  分组中只有这一项
         */
        if(position == 0 ){  //第一条数据类型为index_type或single_type
            // Checked outside the try so a one-row list never reads data.get(1).
            if (data.size() == 1) {
                return single_type;
            }
            try {
                if (!data.get(0).getPinyin().substring(0, 1).toLowerCase().equals(data.get(1).getPinyin().substring(0, 1).toLowerCase())) {
                    return single_type;
                }
            }catch (Exception e){  //拼音缺失时按index_type处理

            }
            return index_type;
        }

        //最后一条数据  类型为last_type或single_type
        if(position == data.size()-1){
            // Both reads sit outside the try and are valid, because the first-row case already
            // returned for a one-row list, so position is at least 1.
            School beforeSchool = data.get(position-1); //倒数第二条数据
            School endSchool = data.get(position); //最后一条数据
            try {
                // 最后一行如果是形单影只
                if (!beforeSchool.getPinyin().substring(0, 1).toLowerCase().equals(endSchool.getPinyin().substring(0, 1).toLowerCase())) {    //两个数据的首字母不同
                    return single_type;
                }else {     //两个数据的首字母相同
                    return last_type;
                }
            }catch (Exception e){  //拼音缺失时按last_type处理

            }
            return last_type;
        }

        // If any of the three rows lacks a pinyin, the exception skips the comparisons and the row
        // is drawn as normal_type, with no letter.
        try {
            School beforeSchool = data.get(position -1);    //上一位

            School nowSchool = data.get(position);  //当前位
            School nextSchool = data.get(position +1);  //当前位的下一位

            // 当前项的首字母
            String indexCur = nowSchool.getPinyin().substring(0, 1).toLowerCase();

            // 上一项的首字母
            String indexPre = beforeSchool.getPinyin().substring(0, 1).toLowerCase();
            // 下一项的首字母
            String indexLast = nextSchool.getPinyin().substring(0, 1).toLowerCase();

            // The four branches cover every combination of the two equalities, so the return after
            // the try is reached only through an exception.
            if (!indexPre.equals(indexCur) && !indexLast.equals(indexCur)){
                return single_type;
            }else if (!indexPre.equals(indexCur) && indexLast.equals(indexCur)){
                return index_type;
            }else if (indexPre.equals(indexCur) && !indexLast.equals(indexCur)){
                return last_type;
            }else if (indexPre.equals(indexCur) && indexLast.equals(indexCur)){
                return normal_type;
            }
        }catch (Exception e){

        }
        return normal_type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of type constants, so each type gets its own recycle pool and a
        // reused view matches its type's layout and holder.
        return 4;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides the layout and which holder fields exist; only the index and single
        // layouts look up tv_index.
        int type = getItemViewType(position);
        MyHolder holder = null;
        switch (type) {
            // 普通类型
            case normal_type:
                if (convertView == null) {
                    holder = new MyHolder();
                    convertView = mInflater.inflate(R.layout.list_item_school, null);
                    holder.school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
                    convertView.setTag(holder);
                } else {
                    // A recycled view comes from this type's pool, so its tag holds a MyHolder
                    // made for this layout.
                    holder = (MyHolder) convertView.getTag();
                }
                if (holder.school_name != null) {
                    holder.school_name.setText(data.get(position).getSchool_name());
                }
                break;
            case index_type:
                if (convertView == null) {
                    holder = new MyHolder();
                    convertView = mInflater.inflate(R.layout.list_item_school_index2, null);
                    holder.index = (TextView) convertView.findViewById(R.id.tv_index);
                    holder.school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
                    convertView.setTag(holder);
                } else {
                    holder = (MyHolder) convertView.getTag();
                }
                if (holder.index != null) {
                    // If the pinyin cannot be read, the letter text is left as it was and the name
                    // below is still set.
                    try {
                        String firstChar = data.get(position).getPinyin().substring(0, 1).toUpperCase();
                        holder.index.setText(firstChar);
                    }catch (Exception e){}
                    holder.school_name.setText(data.get(position).getSchool_name());
                }
                break;
            case single_type:
                if (convertView == null) {
                    holder = new MyHolder();
                    convertView = mInflater.inflate(R.layout.list_item_school_single, null);
                    holder.school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
                    holder.index = (TextView) convertView.findViewById(R.id.tv_index);
                    convertView.setTag(holder);
                } else {
                    holder = (MyHolder) convertView.getTag();
                }
                if (holder.school_name != null) {
                    holder.school_name.setText(data.get(position).getSchool_name());
                }
                // The name was already set above, so it shows even when the letter cannot be read
                // here.
                try {
                    String firstChar2 = data.get(position).getPinyin().substring(0, 1).toUpperCase();
                    holder.index.setText(firstChar2);
                }catch (Exception e){}
                break;
            case last_type:
                if (convertView == null) {
                    holder = new MyHolder();
                    convertView = mInflater.inflate(R.layout.list_item_school_last, null);
                    holder.school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
                    convertView.setTag(holder);
                } else {
                    holder = (MyHolder) convertView.getTag();
                }
                if (holder.school_name != null) {
                    holder.school_name.setText(data.get(position).getSchool_name());
                }
                break;
            default:
                break;
        }
        return convertView;
    }


    /**
     * Holds a row's TextViews after the first lookup; only index and single rows fill the index
     * field.
     */
    public class MyHolder {
        public TextView index;
        public TextView school_name;
    }
}
