/*
 * Feeds a mixed list to an EasyRecyclerView adapter. String items get a BlankLine2ViewHolder and
 * UserTransactionAreaBean items get a UserTransactionViewHolder; any other item type is rejected
 * when its holder would be created. Coupon taps inside a transaction row are forwarded to one
 * adapter-wide listener.
 */
package cn.net.eldatia.zjt.units.user_transaction.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.user_transaction.model.UserTransactionAreaBean;
import cn.net.eldatia.zjt.units.user_transaction.viewholder.BlankLine2ViewHolder;
import cn.net.eldatia.zjt.units.user_transaction.viewholder.UserTransactionViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

public class UserTransactionAdapter extends RecyclerArrayAdapter<Object> {

    public UserTransactionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // For example, a list holding a String and then a bean yields types 1 and then 2. Any
        // other object yields 0, which OnCreateViewHolder turns into an InvalidParameterException.
        if (getItem(position) instanceof String) {
            return 1;
        } else if (getItem(position) instanceof UserTransactionAreaBean) {
            return 2;
        }
        return 0;

    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case 1:
                viewHolder = new BlankLine2ViewHolder(parent);
                break;
            case 2:

                UserTransactionViewHolder userTransactionVH = new UserTransactionViewHolder(parent);
                userTransactionVH.setCouponListener(new UserTransactionViewHolder.OnItemCouponListener() {
                    @Override
                    public void onCouponClicked(String couponName) {
                        // The field is read when the coupon is tapped, not when the holder is
                        // made. So setOnItemCouponListener may be called after rows exist, but it
                        // must be called before the first tap.
                        itemCouponListener.onCouponSelected(couponName);
                    }
                });
                viewHolder = userTransactionVH;
                break;
            default:
                throw new InvalidParameterException();
        }

        return viewHolder;
    }

    private OnItemCouponListener itemCouponListener;

    public void setOnItemCouponListener(OnItemCouponListener itemCouponListener) {
        this.itemCouponListener = itemCouponListener;
    }

    public interface OnItemCouponListener{
        void onCouponSelected(String couponName);
    }
}
