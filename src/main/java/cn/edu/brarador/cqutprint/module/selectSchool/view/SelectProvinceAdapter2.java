/*
 * Adapts a list of provinces for a ListView, grouped by the first letter of each pinyin.
 * getItemViewType compares a row's letter with its neighbours to pick one of four row types.
 * getView inflates a different layout per type and shows the capital letter on a group's first row
 * and on a lone row. Grouping looks only at adjacent rows, so the list must be sorted for equal
 * letters to sit together.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.Province;

import java.util.List;

public class SelectProvinceAdapter2 extends BaseAdapter {
    /**
     * Kept by reference as passed in; getCount and getView read it directly.
     */
    private List<Province> data;
    private LayoutInflater mInflater;
    /**
     * Type values run from 0 to 3 because ListView needs every view type in the range 0 to
     * getViewTypeCount()-1.
     */
    public static final int index_type = 0;
    public static final int normal_type = 1;
    public static final int single_type = 2;
    public static final int last_type = 3;

    public SelectProvinceAdapter2(Context context, List<Province> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Take first letters a, b, b, b, c at positions 0 to 4. Position 0 is single because the next
     * row is b. Position 1 is index (prev a, next b), 2 is normal, 3 is last because the next row
     * is c, and 4 is single because the row before is b. Letters are lowercased first, so pinyin
     * starting with A and a share a group.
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
        String indexPre,indexCur,indexLast;
        // The first row opens a group, or stands alone when the list has one row or the next row
        // starts with another letter.
        if(position == 0 ){
            // Checking the size first keeps data.get(1) from being read on a one-row list. This
            // case and the last-row case have no try, so every row here needs a pinyin of at least
            // one character.
            if (data.size() == 1 || !data.get(0).getPinyin().substring(0, 1).toLowerCase().equals(data.get(1).getPinyin().substring(0, 1).toLowerCase())){
                return single_type;
            }
            return index_type;
        }

        //最后一条数据
        if(position == data.size()-1){
            // Position is at least 1 here, since a one-row list was settled by the first-row case,
            // so position-1 is a valid index.
            Province beforeProvince = data.get(position-1);
            Province endProvince = data.get(position);
            // 最后一行如果是形单影只
            if (!beforeProvince.getPinyin().substring(0, 1).toLowerCase().equals(endProvince.getPinyin().substring(0, 1).toLowerCase())){
                return single_type;
            }else {
                return last_type;
            }
        }

        // A middle row is compared with both neighbours, and anything thrown inside, such as a
        // missing pinyin, falls through to normal_type.
        try {
            Province beforeProvince = data.get(position -1);
            Province nowProvince = data.get(position);
            Province nextProvince = data.get(position +1);

            // 当前位置省份的首字母
            indexCur = nowProvince.getPinyin().substring(0, 1).toLowerCase();
            // 上一个省份的首字母
            indexPre = beforeProvince.getPinyin().substring(0, 1).toLowerCase();
            // 下一个省份的首字母
            indexLast = nextProvince.getPinyin().substring(0, 1).toLowerCase();

            // The four branches cover every combination of the two equalities, so the final return
            // is reached only through an exception.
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
        // Must equal the number of type constants, so ListView keeps a recycle pool per type and a
        // reused convertView carries the layout and holder of that same type.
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
        // The type decides both the layout and which holder fields are filled; only the index and
        // single layouts look up tv_index.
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
                    // A recycled view comes from this type's pool, so its tag is a MyHolder made
                    // for this layout.
                    holder = (MyHolder) convertView.getTag();
                }
                if (holder.school_name != null) {
                    holder.school_name.setText(data.get(position).getProvince_name());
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
                    // The header shows the first pinyin character in upper case, so "b" becomes
                    // "B".
                    String firstChar = data.get(position).getPinyin().substring(0, 1).toUpperCase();
                    holder.index.setText(firstChar);
                    holder.school_name.setText(data.get(position).getProvince_name());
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
                    holder.school_name.setText(data.get(position).getProvince_name());
                }
                // Lone rows show the letter as well as the name set above.
                String firstChar = data.get(position).getPinyin().substring(0, 1).toUpperCase();
                holder.index.setText(firstChar);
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
                    holder.school_name.setText(data.get(position).getProvince_name());
                }
                break;
            default:
                break;
        }
        return convertView;
    }


    /**
     * Caches the TextViews found once per inflated row, stored in the row's tag so recycled rows
     * skip findViewById.
     */
    public class MyHolder {
        public TextView index;
        public TextView school_name;
    }
}
