/*
 * RecyclerView adapter that puts a supplied header view at position 0 and one title row per
 * ClassifyInfo after it, so item i of infoList sits at position i + 1. Each row's view type comes
 * from its father code. Rows with father code 0 show a plain title. Other rows open
 * SecondMenuActivity with the category name and code when tapped, and log a click event through
 * MobclickAgent.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.MyViewHolder> {
    /**
     * View type ids: 0 for the header, 1 and 2 for the two row layouts.
     */
    private final int TYPE_0 = 0;
    private final int TYPE_1 = 1;
    private final int TYPE_2 = 2;
    private View header;
    private Context context;
    private List<ClassifyInfo> infoList;

    public SchoolAdapter(View header, Context context, List<ClassifyInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
        this.header = header;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        MyViewHolder holder = null;
        switch (viewType) {
            case TYPE_0:
                // The supplied header view is used as is, so tvTitleName stays unset for this
                // holder.
                holder = new MyViewHolder(header);
                break;
            case TYPE_1:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_lib_search_one, parent, false);
                holder = new MyViewHolder(view);
                holder.tvTitleName = view.findViewById(R.id.tv_title_name);
                break;
            case TYPE_2:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_lib_search_two, parent, false);
                holder = new MyViewHolder(view);
                holder.tvTitleName = view.findViewById(R.id.tv_title_name);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The header has no title to bind.
        if (isHeader(position)) {
            holder.tvTitleName = null;
            return;

        }

       int viewType= getItemViewType(position);
        // Position 3 shows infoList.get(2), because position 0 is the header.
        holder.tvTitleName.setText(infoList.get(position - 1).getCategory_name());
        // The category code is also kept as the title view's tag.
        holder.tvTitleName.setTag(infoList.get(position - 1).getCategory_code());
        switch (viewType) {
            case TYPE_1:
                // Rows whose father code is 0 are not clickable.
                holder.tvTitleName.setOnClickListener(null);
                break;
            default:
                //二级三级标题的点击事件，是intent到下一个界面的
                holder.tvTitleName.setOnClickListener(view -> {
                    Intent intent = new Intent(context.getApplicationContext(), SecondMenuActivity.class);
                    intent.putExtra("category_name", infoList.get(position - 1).getCategory_name());
                    intent.putExtra("category_code", infoList.get(position - 1).getCategory_code());
                    context.startActivity(intent);
                    //二级三级标题的点击事件友盟统计
                    MobclickAgent.onEvent(context, context.getResources().getString(R.string.school_library_category_click));
                });

        }

    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_0;
        } else if (infoList.get(position - 1).getFather_code() + 1 == 1) {
            return TYPE_1;
        } else {
            return TYPE_2;
        }

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the header, and a null list yields 0 items, with no header
        // either.
        return infoList == null ? 0 : infoList.size() + 1;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleName;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }


}
