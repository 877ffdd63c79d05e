/*
 * Binds a list of Article records to list rows, showing an icon chosen by file extension, the
 * name, creation time, status and a check mark. Rows reuse inflated views through a Holder stored
 * as the view tag. Touching the check icon toggles the article's checked flag in the shared list,
 * which the owner can read later; the icon image is redrawn only when the row is bound again. The
 * row type reported to the list groups items by status name, and image files override that with
 * their own type.
 */
package cn.edu.brarador.cqutprint.module.mylibrary;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;

import java.util.List;

public class LibAdapter extends BaseAdapter {

    class Holder {
        ImageView label;
        TextView file_name;
        TextView create_date;
        TextView article_status;
        ImageView check_status;
    }

    /**
     * Kept by reference rather than copied, so changes made by the owner and toggles made here are
     * seen in the same list.
     */
    List<Article> articleList;
    LayoutInflater inflater;

    public LibAdapter(Context context, List<Article> list) {
        inflater = LayoutInflater.from(context);
        articleList = list;
    }

    @Override
    public int getCount() {
        if (articleList != null) {
            return articleList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int i) {
        if (articleList != null && articleList.size() > i) {
            return articleList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Four types match the values 0 to 3 that getItemViewType returns; the list keeps a
        // separate recycling pool for each type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Status names other than the three listed fall back to type 0. Image extensions are
        // checked afterwards on the name as given, so photo.png is type 3 whatever its status,
        // while a name ending in PNG keeps its status type.
        switch (articleList.get(position).getStatus_name()) {
            case "已上传":
                type = 0;
                break;
            case "已分享":
                type = 1;
                break;
            case "已收藏":
                type = 2;
                break;
        }
        if (articleList.get(position).getFilename().endsWith("png") ||
                articleList.get(position).getFilename().endsWith("jpg") ||
                articleList.get(position).getFilename().endsWith("jpeg")
        ) {
            type = 3;
        }
        return type;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A new view is inflated and its children looked up once; a recycled view reuses its
        // stored Holder, which avoids repeated findViewById calls.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.list_item_lib_file, viewGroup, false);
            holder.label = (ImageView) view.findViewById(R.id.label);
            holder.file_name = (TextView) view.findViewById(R.id.file_name);
            holder.create_date = (TextView) view.findViewById(R.id.create_date);
            holder.article_status = (TextView) view.findViewById(R.id.article_status);
            holder.check_status = (ImageView) view.findViewById(R.id.check_status);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }


        if (articleList != null) {
            try {
                final Article article = articleList.get(i);
                // Lower-casing makes the icon choice case-insensitive, so REPORT.PDF gets the PDF
                // icon; an unmatched extension leaves imgRes at 0.
                String filename = article.getFilename().toLowerCase();
                int imgRes=0;
                if(filename.endsWith("pdf")){
                    imgRes=R.mipmap.ic_pdf;
                } else if(filename.endsWith("docx") || filename.endsWith("doc")){
                    imgRes=R.mipmap.ic_word;
                } else if(filename.endsWith("xls") || filename.endsWith("xlsx")){
                    imgRes=R.mipmap.ic_excel;
                } else if(filename.endsWith("ppt") || filename.endsWith("pptx")){
                    imgRes=R.mipmap.ic_ppt;
                }else if(filename.endsWith("jpeg") || filename.endsWith("jpg") || filename.endsWith("png")){
                    imgRes=R.mipmap.ic_photo;
                }

                holder.label.setImageResource(imgRes);
                holder.file_name.setText(article.getFilename());
                holder.create_date.setText(article.getCreatetime());
                holder.article_status.setText(article.getStatus_name());
                // The listener consumes the touch and flips the article's checked flag but leaves
                // the image unchanged until the row is bound again.
                holder.check_status.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        article.setChecked(!article.getChecked());
                        return true;
                    }
                });
                if (article.getChecked()) {
                    holder.check_status.setImageResource(R.mipmap.ic_checked);
                } else {
                    holder.check_status.setImageResource(R.mipmap.ic_unchecked);
                }


            } catch (Exception ex) {
                // Any failure while binding, such as a null field, is logged with the row index,
                // and the view is returned in whatever state it reached.
                Log.e("LibAdapter", "Failed to bind row " + i, ex);
            }
        }
        return view;
    }
}
