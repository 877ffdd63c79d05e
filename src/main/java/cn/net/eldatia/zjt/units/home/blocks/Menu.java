/*
 * Shows a horizontal strip of menu tags parsed from "p.menu". It keeps only the entries of the
 * user's current subject group whose s_key has "all" or the given subject. When nothing remains,
 * or "p.menu" does not parse, ll_view is hidden and bindMenu returns false. Otherwise it sets up
 * or refreshes a HorizontalTagAdapter, wires a click that runs the tapped menu's command, and
 * returns true.
 */
package cn.net.eldatia.zjt.units.home.blocks;

import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.home.adapter.list.HorizontalTagAdapter;
import cn.net.eldatia.zjt.units.home.model.HomeMenuNewBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class Menu {
    /**
     * Created on the first successful bind. Later calls only replace its items, so the layout
     * manager and margins are set once.
     */
    HorizontalTagAdapter adapter = null;
    public boolean bindMenu(BaseViewHolder helper, final Activity activity, final String subjectKey) {
        LinearLayout ll_view = helper.getView(R.id.ll_view);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);

        final List<HomeMenuNewBean> menus = JsonUtil.parseArray(Pdu.dataPool.getString("p.menu"), HomeMenuNewBean.class);
        if (menus != null) {
            String sg_key = Pdu.dataPool.getString("p.user.setting.subjectgroup");
            // remove(i--) steps the index back so the element that shifts into slot i is checked
            // next. For example, removing index 0 sets i to -1, and the loop increment brings it
            // back to 0.
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).sg_key.equals(sg_key)) {
                    // The entry is kept when its s_key value contains "all" or the subject key.
                    // Entries of the current group that match neither are removed.
                    if (menus.get(i).getS_key().contains("all")||menus.get(i).getS_key().contains(subjectKey)) {
                        continue;
                    } else {
                        menus.remove(i--);
                    }
                } else {
                    menus.remove(i--);
                }
            }
            if (menus.size() == 0) {
                CommonUtil.setViewVisible(false, ll_view);
            } else {
                CommonUtil.setViewVisible(true, ll_view);

                if (adapter == null) {
                    //横向滚动
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new HorizontalTagAdapter(activity, menus,true);
                    recyclerView.setAdapter(adapter);
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Puts 15 dp of top and bottom margin, converted to pixels for this activity,
                    // around the strip.
                    layoutParams.setMargins(0, DensityUtil.dip2px(activity,15),0,DensityUtil.dip2px(activity,15));
                    recyclerView.setLayoutParams(layoutParams);

                } else {
                    adapter.setItems(menus);
                }
                // The listener is set again on each successful bind and captures this call's
                // filtered list, so a tap position indexes into the latest menus.
                adapter.setOnItemClickLitener(new HorizontalTagAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        HomeMenuNewBean menu = menus.get(position);
                        String cmdType = menu.getClick().getCmdType();
                        String unitKey = menu.getClick().getParam().getUnitKey();
                        String swipeAction = menu.getClick().getParam().action;
                        // The param JSON is built from the unit key, the param's options and its
                        // action, and is then passed with the command type to the executor.
                        String paramJson = CommonUtil.buildUnitJson(unitKey, menu.getClick().getParam().options, swipeAction);
                        LogUtil.logVerbose("  unitKey  " + unitKey);
                        Pdu.commandExecutor.execute(activity, cmdType, paramJson);
                    }
                });
                return true;
            }
        } else {
            CommonUtil.setViewVisible(false, ll_view);
        }
        return false;
    }

}
