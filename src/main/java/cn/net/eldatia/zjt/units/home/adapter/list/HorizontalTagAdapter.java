/*
 * Binds HomeMenuNewBean menu entries to fixed-width tiles in a RecyclerView, each tile showing the
 * entry's name and an icon loaded by Picasso. The tile width is worked out once in the constructor
 * from the screen width and the item count, and every bind applies it to the tile container. A tap
 * on a tile goes to the listener set through setOnItemClickLitener, along with the tile's
 * position.
 */
package cn.net.eldatia.zjt.units.home.adapter.list;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.model.HomeMenuNewBean;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HorizontalTagAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<HomeMenuNewBean> items;
    private Activity activity;
    /**
     * Tile width in pixels, set only in the constructor; setItems does not recompute it.
     */
    private int itemWidth;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public HorizontalTagAdapter(Context context, List<HomeMenuNewBean> items, boolean changeHW) {
        // The context must be an Activity, since it is cast here and later used for Picasso and
        // the dp conversions.
        this.activity = (Activity) context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        int widthPixels = ScreenUtils.getScreenWidth();
        // Narrower tiles, 4.5 per screen width, are used only when changeHW is set and there are
        // more than four items; otherwise four tiles fill the width. On a 1080 px screen with
        // changeHW set, six items give 240 px tiles and three items give 270 px tiles.
        itemWidth = changeHW ? (int) (widthPixels/4.5F) : widthPixels / 4;

        itemWidth = this.items.size() > 4 ? itemWidth : widthPixels / 4;
    }

    public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
        // Inflating with no parent leaves the root without layout params from the XML, so bindItem
        // sets the container's params itself.
        View view = View.inflate(parent.getContext(), R.layout.item_grid_menu_zjt, null);
        ViewHolder vh = new ViewHolder(view);
        return vh;

    }

    public void bindItem(ViewHolder holder, int position) {
        HomeMenuNewBean item = items.get(position);

        // Fresh LinearLayout params replace whatever the container had, fixing its width to
        // itemWidth on every bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = itemWidth;
        holder.container.setLayoutParams(params);
        String text = item.getName();
        String imageUrl = item.getIcon();
        holder.nameText.setText(text);
        holder.nameText.setTextColor(Style.gray1);
        holder.nameText.setTextSize(SkbApp.style.fontsize(24, false));
        Picasso.with(activity).load(imageUrl).into(holder.iconView);
        // The icon is forced to a 28 dp square whatever size the loaded image has.
        ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(activity.getApplicationContext(), 28);
        layoutParams.width = DensityUtil.dip2px(activity.getApplicationContext(), 28);
        holder.iconView.setLayoutParams(layoutParams);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the position captured when this row was bound.
                listener.onItemClick(v, position);
            }
        });

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconView;
        public LinearLayout container;


        public ViewHolder(final View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_item);
            iconView = itemView.findViewById(R.id.img_item);
            container = itemView.findViewById(R.id.ll_container);


        }


    }

    public void setItems(List<HomeMenuNewBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private OnItemClickLitener listener;



    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.listener = listener;
    }

}
