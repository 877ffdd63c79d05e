/*
 * Backs an expandable list in which each group is a print order with a radio button and a preview
 * icon, and each child is one file of that order. Only one order shows as selected at a time:
 * selectPosition holds its index, and each group bind checks or unchecks its button against it.
 * Choosing an order and tapping a preview go out through ChoiceMicroOrderListener. Image files go
 * to previewImage by URL, and other files are wrapped in an Article for previewFile. The last
 * child of a group uses a second layout that also shows the order's status and date.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.micro.FileList;
import cn.edu.brarador.cqutprint.api.domain.micro.OrderPrintListInfo;

import java.util.List;

public class MicroOrderExpandListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<OrderPrintListInfo> orderlist;
    /**
     * Index of the selected group; it starts at 0, so the first order shows as checked before any
     * tap.
     */
    private int selectPosition;
    private Context context;
    private ScanContract.ChoiceMicroOrderListener orderChoiceListener;
    class GroupHolder {
        RadioButton tvCode;
        TextView tvOrderNumber;
        ImageView iv_preview;


    }

    class ChildHolder {
        TextView tvFileName;
        TextView tvOrderStatus;
        TextView tvOrderDate;
        ImageView ivThumb;

    }

    public MicroOrderExpandListAdapter(Context context, List<OrderPrintListInfo> orderlist,  ScanContract.ChoiceMicroOrderListener orderChoiceListener) {
        this.orderlist = orderlist;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orderChoiceListener = orderChoiceListener;

    }

    @Override
    public int getGroupCount() {
        return orderlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An order's file count is its child count, so an order with an empty file list expands to
        // no rows.
        return orderlist.get(groupPosition).getFilelist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orderlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return orderlist.get(groupPosition).getFilelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return orderlist.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return orderlist.get(groupPosition).getFilelist().size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.expand_micro_list_item_order_group, parent,false);
            holder = new GroupHolder();
            holder.tvCode = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.tvOrderNumber = (TextView)convertView.findViewById(R.id.textView7);
            holder.iv_preview = (ImageView)convertView.findViewById(R.id.iv_preview);
            convertView.setTag(holder);
        }else {
            holder = (GroupHolder)convertView.getTag();
        }
        final OrderPrintListInfo order = orderlist.get(groupPosition);
        holder.tvOrderNumber.setText(order.getOrder_number());
        // The listener is set again on every bind, since a recycled view may have belonged to
        // another group. It is attached before the checked state is restored below, so restoring a
        // checked state on a button that was unchecked also runs it.
        holder.tvCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking is handled; the previously selected row's button is cleared when
                // notifyDataSetChanged rebinds the groups and the check below sets it false.
                if(isChecked) {
                    selectPosition = groupPosition;
                    notifyDataSetChanged();
                    orderChoiceListener.choiceMicroOrderItem(orderlist.get(groupPosition));
                }
            }
        });

        //点击观看订单的第一份文件
        holder.iv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order without files has nothing to preview, so the tap is ignored.
                if(order.getFilelist().size() == 0) {
                    return;
                }
                // The extension is lower-cased, so "JPG" and "jpg" both take the image path.
                String suffix = order.getFilelist().get(0).getExtention().toLowerCase();
                if(suffix.equals("jpeg")||suffix.equals("jpg")||suffix.equals("png")) {
                    orderChoiceListener.previewImage(orderlist.get(groupPosition).getFilelist().get(0).getDownload_url());
                }else {
                    // Non-image files are wrapped in an Article whose watermark address is the
                    // file's download URL and whose status code is 0.
                    Article article = new Article();
                    article.setTotal_pages(order.getFilelist().get(0).getTotal_pages());
                    article.setWatermark_ossaddress(order.getFilelist().get(0).getDownload_url());
                    article.setFilename(order.getFilelist().get(0).getFilename());
                    article.setFile_id(order.getFilelist().get(0).getFile_id());
                    article.setStatus_code(0);
                    orderChoiceListener.previewFile(article);
                }
            }
        });

        // Restores the single selection for this row; with selectPosition 2, only group 2 is
        // checked.
        if (selectPosition == groupPosition) {
            holder.tvCode.setChecked(true);
        } else {
            holder.tvCode.setChecked(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if(convertView == null) {
            holder = new ChildHolder();
            // The last child of each group uses its own layout with status and date fields. In the
            // other layout tvOrderStatus and tvOrderDate stay null, and the null checks below rely on
            // that.
            if(getChildType(groupPosition,childPosition) == 1) {
                convertView = inflater.inflate(R.layout.expand_micro_list_item_order_child_last,parent,false);
                holder.tvOrderStatus = (TextView)convertView.findViewById(R.id.textView10);
                holder.tvOrderDate = (TextView)convertView.findViewById(R.id.textView9);
            }else {
                convertView = inflater.inflate(R.layout.expand_micro_list_item_order_child, parent, false);
            }
            holder.ivThumb = (ImageView)convertView.findViewById(R.id.iv_thumb);
            holder.tvFileName = (TextView)convertView.findViewById(R.id.tv_filename);
            convertView.setTag(holder);
        }else {
            holder = (ChildHolder)convertView.getTag();
        }


        OrderPrintListInfo orderPrintListInfo = orderlist.get(groupPosition);
        final FileList item = orderPrintListInfo.getFilelist().get(childPosition);
        String fileName = item.getFilename();
        holder.tvFileName.setText(fileName);
        // Captured as final so the click handler below can read it after this method returns.
        final String suffix = item.getExtention().toLowerCase();
        //文件预览
        holder.tvFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the group preview: jpeg, jpg and png open as images, everything
                // else as a document.
                if(suffix.equals("jpeg")||suffix.equals("jpg")||suffix.equals("png")) {
                    orderChoiceListener.previewImage(item.getDownload_url());
                }else {
                    Article article = new Article();
                    article.setTotal_pages(item.getTotal_pages());
                    article.setWatermark_ossaddress(item.getDownload_url());
                    article.setFilename(item.getFilename());
                    article.setFile_id(item.getFile_id());
                    article.setStatus_code(0);
                    orderChoiceListener.previewFile(article);

                }
            }
        });


        // Picks the icon from the file name's ending, not from the extension field. The checks run
        // in order and a later match overwrites an earlier one; for "report.PDF" the lowered name
        // ends with "pdf" and ic_pdf is chosen, while an unmatched name leaves the value at 0.
        int iconCode = 0;
        String lowerName = fileName.toLowerCase();
        if(lowerName.endsWith("doc")||lowerName.endsWith("docx")) {
            iconCode = R.mipmap.ic_word;
        }
        if(lowerName.endsWith("pdf")) {
            iconCode = R.mipmap.ic_pdf;
        }
        if(lowerName.endsWith("xls")||lowerName.endsWith("xlsx")) {
            iconCode = R.mipmap.ic_excel;
        }
        if(lowerName.endsWith("ppt")||lowerName.endsWith("pptx")) {
            iconCode = R.mipmap.ic_ppt;
        }
        if(lowerName.endsWith("jpeg")||lowerName.endsWith("jpg")||lowerName.endsWith("png")) {
            iconCode = R.mipmap.ic_photo;
        }
        holder.ivThumb.setImageResource(iconCode);
        if(holder.tvOrderDate != null) {
            // Keeps the text before the first space of the creation time, so a value holding a day
            // and a time shows only its first part.
            holder.tvOrderDate.setText(orderPrintListInfo.getCreatetime().split(" ")[0]);
        }

        if(holder.tvOrderStatus != null) {
            holder.tvOrderStatus.setText(orderPrintListInfo.getOrder_status_name());
            holder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.orange));
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Must match the two values getChildType returns, 0 and 1, so the list recycles each
        // layout only into children of the same type.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The last file of each order is type 1; an order with one file makes that only child type
        // 1, so its row shows status and date too.
        if(childPosition == orderlist.get(groupPosition).getFilelist().size() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
