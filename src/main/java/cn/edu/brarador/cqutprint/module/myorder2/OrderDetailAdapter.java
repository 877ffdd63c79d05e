/*
 * Renders the files of one order in a ListView, with one row layout for images and another for
 * other documents. getItemViewType picks the layout from the lower-cased file name. getView
 * inflates a row or reuses one through the Holder kept in its tag, then fills it. Each row gets a
 * file-type icon and a print-status icon beside the name, plus copies, paper and amount, and for
 * documents only the duplex, scope, colour range and scaling fields.
 */
package cn.edu.brarador.cqutprint.module.myorder2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailAdapter extends BaseAdapter {

    private List<Article> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keys are the print-status labels as received; a status missing from the map gets no icon in
     * getView.
     */
    private static Map<String, Integer> print_status_icon = new HashMap<>();

    static {
        print_status_icon.put("打印完成", R.mipmap.ic_already_print);
        print_status_icon.put("未打印", R.mipmap.ic_not_print);
        print_status_icon.put("打印失败", R.mipmap.ic_print_fault);
        print_status_icon.put("已退款", R.mipmap.ic_refund);
        print_status_icon.put("退款失败", R.mipmap.ic_refund_fault);
        print_status_icon.put("退款中", R.mipmap.ic_refunding);
    }

    public OrderDetailAdapter(Context context, List<Article> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 1 for names ending in png, jpeg or jpg in any case, and 0 otherwise; for example
     * Scan.JPG becomes scan.jpg and gets the photo layout.
     */
    @Override
    public int getItemViewType(int position) {
        String fileName = list.get(position).getFilename().toLowerCase();
        if (fileName.endsWith("png") || fileName.endsWith("jpeg") || fileName.endsWith("jpg")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // Because two view types are declared, ListView hands back only a recycled view of the
        // same type, so the holder taken from the tag has the fields that type's branch set.
        if (view == null) {
            holder = new Holder();
            if (getItemViewType(i) == 0) {
                view = inflater.inflate(R.layout.list_item_order_detail_file, null);
                holder.tvCopes = (TextView) view.findViewById(R.id.tv_copies);
                holder.tvType = (TextView) view.findViewById(R.id.tv_double_sided);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.tvScope = (TextView) view.findViewById(R.id.tv_scope);
                holder.tvPages = (TextView) view.findViewById(R.id.tv_pages);
                holder.tvPaper = (TextView) view.findViewById(R.id.tv_print_paper);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tvColorScope = (TextView)view.findViewById(R.id.tv_color_scope);
                holder.tvColorScopeText = (TextView)view.findViewById(R.id.tv_colorful_scope);
                holder.tvScaleText = (TextView)view.findViewById(R.id.tv_scale_rules);
                holder.tvScale = (TextView)view.findViewById(R.id.tv_scale);
                holder.preview = (ImageView) view.findViewById(R.id.preview);
            } else {
                // Photo rows bind no duplex, scope, colour-range or scaling views; those holder
                // fields stay null and are touched only in the document branch below.
                view = inflater.inflate(R.layout.list_item_order_detail_photo, null);
                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.tvCopes = (TextView) view.findViewById(R.id.tv_copies);
                holder.tvPages = (TextView) view.findViewById(R.id.tv_pages);
                holder.tvPaper = (TextView) view.findViewById(R.id.tv_print_paper);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.preview = (ImageView) view.findViewById(R.id.preview);
            }
            view.setTag(holder);
        } else
            holder = (Holder) view.getTag();
        Article article = list.get(i);
        //word
        int resId = 0;
        // Suffix checks choose the left icon; no two suffix groups overlap, and an unknown suffix
        // leaves resId at 0 and no icon.
        String fileName = article.getFilename().toLowerCase();
        if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
            resId = R.mipmap.ic_word;
        }
        //pdf
        if (fileName.endsWith("pdf")) {
            resId = R.mipmap.ic_pdf;
        }
        //excel
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
            resId = R.mipmap.ic_excel;
        }
        //ppt
        if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
            resId = R.mipmap.ic_ppt;
        }
        //photo
        if (fileName.endsWith("jpeg") || fileName.endsWith("jpg") || fileName.endsWith("png")) {
            resId = R.mipmap.ic_photo;
        }

        Drawable drawable = null;
        if (resId != 0) {
            drawable = context.getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing without bounds, so each icon is given its minimum
            // size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        //print status icon, none for an unknown status
        Drawable status_icon = null;
        resId = 0;
        try {
            // A label missing from the map returns null, and unboxing it to int throws; the catch
            // turns that into 0, meaning no status icon.
            resId = print_status_icon.get(article.getPrintstatus());
        } catch (Exception ex) {
            resId = 0;
        }
        if (resId != 0) {
            status_icon = context.getResources().getDrawable(resId);
            status_icon.setBounds(0, 0, status_icon.getMinimumWidth(), status_icon.getMinimumHeight());
        }
        // Passing null where no icon applies also clears icons left on a recycled row.
        holder.tvName.setCompoundDrawables(drawable, null, status_icon, null);
        holder.tvName.setText(fileName);
        // These views are set only when the inflated layout supplies them.
        if (holder.tvPaper != null) {
            holder.tvPaper.setText(article.getPaper_type());
        }
        if (holder.tv_money != null) {
            holder.tv_money.setText(context.getResources().getString(R.string.money_simple) + article.getPayment_amount());
        }
        // Order type code 2 hides the preview; both branches set visibility, so a reused row does
        // not keep the previous state.
        if(article.getOrder_type_code() == 2){
            holder.preview.setVisibility(View.GONE);
        }else {
            holder.preview.setVisibility(View.VISIBLE);
        }
        holder.tvCopes.setText(article.getCopies() + "份");
        if (getItemViewType(i) == 0) {
            //Document
            if(!article.getColorful_scope().equals("")){
                holder.tvColorScopeText.setVisibility(View.VISIBLE);
                holder.tvColorScope.setVisibility(View.VISIBLE);
                holder.tvColorScope.setText(article.getColorful_scope() + "页");
            }else {
                holder.tvColorScopeText.setVisibility(View.GONE);
                holder.tvColorScope.setVisibility(View.GONE);
            }
            //Scale rules
            if(Constants.pptRules.contains(article.getScaling_rules())){
                holder.tvScaleText.setVisibility(View.VISIBLE);
                holder.tvScale.setVisibility(View.VISIBLE);
                holder.tvScale.setText(Constants.pptRulesName.get(Constants.pptRules.indexOf(article.getScaling_rules())));
            }else {
                holder.tvScaleText.setVisibility(View.GONE);
                holder.tvScale.setVisibility(View.GONE);
            }
            // isduplexpage 0 means single-sided and any other value double-sided; iscolorful 0 is
            // black-and-white, 1 is colour and anything else is mixed.
            holder.tvType.setText(article.getIsduplexpage()==0?"单面打印":"双面打印");
            holder.tvScope.setText(article.getScope());
            holder.tvPages.setText(article.getIscolorful()==0?"黑白":(article.getIscolorful()==1?"彩色":"混合"));
        } else {
            //Photo
            holder.tvPages.setText(article.getIscolorful()==0?"黑白":(article.getIscolorful()==1?"彩色":"混合"));
        }
        return view;
    }

    /**
     * One Holder per inflated row, stored as the row's tag so reuse skips findViewById; fields a
     * layout lacks stay null.
     */
    class Holder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvCopes;
        TextView tvType;
        TextView tvScope;
        TextView tvPages;
        TextView tvPaper;
        TextView tv_money;
        TextView tvColorScope;
        TextView tvColorScopeText;
        TextView tvScaleText;
        TextView tvScale;
        ImageView preview;
    }
}
