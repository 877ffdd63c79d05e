/*
 * ListView adapter over LocalFile entries with two row layouts: directory rows show name and child
 * count, and file rows show name, size, a type icon and a check toggle. Row type is decided on
 * every call by asking the file system whether the entry's path is a directory. Tapping a file's
 * check image flips that LocalFile's check flag and redraws the list. changeData swaps in a new
 * list.
 */
package cn.edu.brarador.cqutprint.module.print;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.utils.FileUtil;

import java.io.File;
import java.util.List;

public class SelectFileAdapter extends BaseAdapter {
    /**
     * Row type values; they must stay within 0..getViewTypeCount()-1, here 0 and 1.
     */
    public static final int file_type = 0;
    public static final int dir_type = 1;
    private Context context;
    private List<LocalFile> datas;


    public List<LocalFile> getDatas() {
        return datas;
    }



    /**
     * The log line calls datas.size(), so a null list throws here even though getCount and getItem
     * tolerate null.
     */
    public SelectFileAdapter(List<LocalFile> datas, Context context) {
        Log.i("scanfile", "changeData===" + datas.size());
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int i) {

        // The position serves as the row id.
        return i;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public int getItemViewType(int position) {

        // Hits the file system on every call; a path that is missing or not a directory counts as
        // a file row.
        if (datas != null && new File(datas.get(position).getFile_path()).isDirectory()) {
            return dir_type;
        }
        return file_type;


    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final LocalFile obj = datas.get(i);
        FileHolder fileHolder = null;

        // Any exception while binding is logged and the view is returned as it stands, possibly
        // unbound.
        try {
            // A recycled convertView whose holder lacks the file row fields is inflated again, so
            // the holder's fields match this layout.
            if (convertView == null || (getItemViewType(i) == file_type
                    && ((FileHolder) convertView.getTag()).ivSelect == null)) {
                fileHolder = new FileHolder();

                if (getItemViewType(i) == file_type) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_selectfile, null);
                    fileHolder.tvName = convertView.findViewById(R.id.tvArticleName);
                    fileHolder.tvSize = convertView.findViewById(R.id.tvArticleSize);
                    fileHolder.ivIcon = convertView.findViewById(R.id.ivArticleIcon);
                    fileHolder.ivSelect = convertView.findViewById(R.id.imageView2);
                    // The same ImageView serves as both the check icon and the click target.
                    fileHolder.select = convertView.findViewById(R.id.imageView2);
                    convertView.setTag(fileHolder);
                } else if (getItemViewType(i) == dir_type) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_selectfile_dir, null);
                    fileHolder.tvName = convertView.findViewById(R.id.tvName);
                    fileHolder.tvSize = convertView.findViewById(R.id.tvTotal);
                    convertView.setTag(fileHolder);
                }

            } else {
                // A recycled view keeps its holder, so every field below is overwritten for the
                // new row.
                fileHolder = (FileHolder) convertView.getTag();
            }


            if (getItemViewType(i) == file_type) {
                fileHolder.tvName.setText(" 文件名：" + obj.getFile_name());
                fileHolder.tvSize.setText("" + FileUtil.convertFileSize(obj.getFile_size()));

                // String.valueOf turns a null name into "null", which matches no suffix. The icon
                // is chosen by a case-insensitive suffix match, e.g. "Report.PDF" gives the pdf
                // icon.
                String formatStr = String.valueOf(obj.getFile_name()).toLowerCase();
                if (formatStr.endsWith("pdf")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_pdf);
                } else if (formatStr.endsWith("docx")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_word);
                } else if (formatStr.endsWith("doc")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_word);
                } else if (formatStr.endsWith("xls")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_excel);
                } else if (formatStr.endsWith("xlsx")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_excel);
                } else if (formatStr.endsWith("ppt")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_ppt);
                } else if (formatStr.endsWith("pptx")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_ppt);
                } else if (formatStr.endsWith("jpeg")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_photo);
                } else if (formatStr.endsWith("jpg")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_photo);
                } else if (formatStr.endsWith("png")) {
                    fileHolder.ivIcon.setImageResource(R.mipmap.ic_photo);
                }

                if (obj.isCheck()) {
                    fileHolder.ivSelect.setImageResource(R.mipmap.ic_checked);
                } else {
                    fileHolder.ivSelect.setImageResource(R.mipmap.ic_unchecked);

                }
                // The listener is set again on each bind so it captures the LocalFile of this
                // position rather than a recycled one; notifyDataSetChanged rebinds the row so the
                // check icon updates.
                fileHolder.select.setOnClickListener(v -> {
                    obj.setCheck(!obj.isCheck());
                    notifyDataSetChanged();
                });
            } else {
                fileHolder.tvName.setText(obj.getFile_name());

                // Shows the child count followed by "项" (items).
                fileHolder.tvSize.setText(obj.getChildFiles() + "项");
            }
        } catch (Exception e) {
            Log.e("scanfile", "getView failed at " + i, e);
        }


        return convertView;
    }

    /**
     * lt must be non-null for the log call. notifyDataSetInvalidated tells the ListView the old
     * data is no longer valid.
     */
    public void changeData(List<LocalFile> lt) {

        this.datas = lt;

        Log.i("scanfile", "changeData===" + lt.size());
        notifyDataSetInvalidated();
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById; fields a layout lacks stay
     * null.
     */
    class FileHolder {
        TextView tvName;
        TextView tvSize;
        ImageView ivIcon;
        ImageView ivSelect;
        View select;
    }
}
