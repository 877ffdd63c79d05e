/*
 * Lets the user pick one refund reason from a list passed as the "reasonList" parcelable argument,
 * then hands the chosen reason's id to the caller. onCreate copies the list and preselects its
 * first entry, and onCreateView binds it to a ListView through BeanAdapter. Item clicks move the
 * single selection and refresh the rows. The confirm button stores the selected id in the clicked
 * view's tag before calling the caller's listener.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.base.BeanAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择退款原因对话框
 */
public class RefundReasonDialog extends DialogFragment {

    TextView tv_cancel;
    TextView tv_confirm;
    ListView listView;

    private View.OnClickListener tvConfirmListener;
    private View.OnClickListener tvCancleListener;

    /**
     * Shared by the adapter and the click handlers; each RefundReason's selected flag drives its
     * row color.
     */
    private List<RefundReason> list = new ArrayList<>();
    private BeanAdapter adapter;

    /**
     * Stays 0 when the reason list is empty, since then no entry is preselected.
     */
    private int reasonID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the list stays empty and nothing is preselected.
        if (bundle == null) return;
        ArrayList<RefundReason> bundleList = bundle.getParcelableArrayList("reasonList");
        list.addAll(bundleList);
        // The first reason is selected by default, so confirming without touching the list returns
        // that reason's id.
        if (list.size() > 0){
            list.get(0).setSelected(true);
            reasonID = list.get(0).getRefund_dict_id();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        dialog.getWindow().setAttributes(lp);
        dialog.onWindowAttributesChanged(lp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.dialog_refund_reason, null);

        TextView tvTitle = (TextView) mainView.findViewById(R.id.tvTitle);
        tvTitle.setText("请选择退款理由");
        tv_cancel = (TextView) mainView.findViewById(R.id.tvCancel);
        tv_confirm = (TextView) mainView.findViewById(R.id.tvConfirm);

        listView = (ListView) mainView.findViewById(R.id.listview);
        adapter = new BeanAdapter(getActivity(), list, (holder, bean, position) -> {
            RefundReason t = (RefundReason) bean;
            // The selected row uses the theme color and every other row the light_black_c8 color,
            // so redrawing after a selection change moves the highlight.
            if (t.isSelected()) {
                holder.tvs.get(0).setTextColor(getResources().getColor(R.color.theme));
            }else {
                holder.tvs.get(0).setTextColor(getResources().getColor(R.color.light_black_c8));
            }
            holder.tvs.get(0).setText(t.getContext());
        }, R.layout.list_item_refund_reason);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // changeSelect sets the flag on every reason with that id and clears it on the rest,
            // then notifyDataSetChanged redraws the row colors.
            changeSelect(list.get(position).getRefund_dict_id());
            reasonID = list.get(position).getRefund_dict_id();
            adapter.notifyDataSetChanged();
        });


        tv_cancel.setOnClickListener(v -> {
            if (tvCancleListener != null) {
                tvCancleListener.onClick(v);
            }
            dismiss();
        });
        tv_confirm.setOnClickListener(v -> {
            // The listener reads the chosen id through v.getTag(); unlike cancel, confirm does not
            // dismiss, so closing is left to that listener.
            v.setTag(reasonID);
            if (tvConfirmListener != null) {
                tvConfirmListener.onClick(v);
            }
        });

        return mainView;
    }

    /**
     * 选择一个item
     */
    private void changeSelect(int id) {

        for (RefundReason reason: list){
            if (reason.getRefund_dict_id() == id) {
                reason.setSelected(true);
            }else {
                reason.setSelected(false);
            }

        }

    }



    public void setNegtiveListener(View.OnClickListener listener) {
        this.tvCancleListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.tvConfirmListener = listener;
    }
}
