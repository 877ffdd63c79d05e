/*
 * Binds each ImageClipinfo in a list to a row with three parts: the clipped image loaded by Glide
 * with a cross-fade, a 1-based index label, and a delete button. Tapping the image opens
 * ImagePreviewActivity with a shared-element transition. Tapping delete removes that item from the
 * same list the base adapter was given and then redraws every row.
 */
package cn.edu.brarador.cqutprint.module.copy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.BaseRecyclerViewAdapter;
import cn.edu.brarador.cqutprint.uilib.recyclerview.base.ViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;

public class DragableRecyclerViewAdapter extends BaseRecyclerViewAdapter<ImageClipinfo> {

    /**
     * Used by Glide and for starting activities. The click handlers cast it to Activity, so it
     * must be an Activity context.
     */
    private Context context;
    /**
     * This is the same list reference handed to the base adapter, so removing from it changes what
     * the adapter shows.
     */
    private List<ImageClipinfo> datas;

    public DragableRecyclerViewAdapter(Context context, int layoutId, List<ImageClipinfo> datas) {
        super(context, layoutId, datas);
        this.context = context;
        this.datas = datas;
    }

    @Override
    protected void convert(ViewHolder holder, final ImageClipinfo imageClipinfo, int position) {
        final ImageView ivSrc = holder.getView(R.id.imageSrc);
        Glide.with(context)
            .load(imageClipinfo.getClipOutPath())
            .transition(DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder().build()))
            .into(ivSrc);
        ivSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview screen gets the clipped image path under the key path.
                Intent intent = new Intent(context, ImagePreviewActivity.class);
                intent.putExtra("path", imageClipinfo.getClipOutPath());
                // The image view becomes the shared element under the name photoview for the scene
                // transition.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context),
                new Pair<View,String>(ivSrc, "photoview"));
                ActivityCompat.startActivity(((Activity) context), intent, activityOptions.toBundle());
            }
        });
        // The index is shown from 1, so position 0 displays 1.
        holder.setText(R.id.tv_index, "" + (position + 1));
        ImageView ivDelete = holder.getView(R.id.iv_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by ImageClipinfo.equals, which takes the first element with the same
                // fileid and order. notifyDataSetChanged then rebinds every row, so the index
                // labels renumber.
                datas.remove(imageClipinfo);
                notifyDataSetChanged();
            }
        });

    }

}
