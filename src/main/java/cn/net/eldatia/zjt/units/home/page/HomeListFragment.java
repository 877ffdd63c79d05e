/*
 * Shows one subject page of the home pager as a vertical RecyclerView of blocks. The block list
 * comes from Pdu.dataPool, under a key for the selected subject group or a default key. The two
 * string arguments pass the config JSON and the unit key to HomeAdapter.
 */
package cn.net.eldatia.zjt.units.home.page;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.home.adapter.HomeAdapter;
import cn.net.eldatia.zjt.units.home.model.HomeBlockBean;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class HomeListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Bundle keys read in onCreate; param1 becomes the adapter's config JSON and param2 its unit
     * key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;
    private View rootView;
    private Activity activity;
    private HomeAdapter adapter;

    public HomeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both params stay null and HomeAdapter receives nulls.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment's container attaches it.
        rootView = inflater.inflate(R.layout.fragment_recyclerview_zjt, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        LinearLayoutManager layoutManager= new LinearLayoutManager(activity);
        // A vertical list; the adapter is attached after the data is read.
        recyclerView.setLayoutManager(layoutManager);

        String subjectgroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
        // The key is built by appending the group, so the group "math" reads
        // "c.other.block_list_sg.math".
        JSONArray array = Pdu.dataPool.getJsonArray("c.other.block_list_sg." + subjectgroup);
        // Fall back to the default block list when the subject group has none
        if (array == null || array.size() == 0) {
            array = Pdu.dataPool.getJsonArray("c.other.block_list");
        }
        // Each JSON entry becomes a HomeBlockBean, whose blockID later sets the row type through
        // HomeHolder.
        List<HomeBlockBean> list = JsonUtil.parseArray(array.toJSONString(), HomeBlockBean.class);
        // The adapter is created only once; later calls keep the first list and don't rebind it to
        // new data, but a view made again gets the same adapter.
        if (adapter == null) {
            adapter = new HomeAdapter(list, activity, recyclerView);
            adapter.setUnitKey(secondParam);
            adapter.setConfigJson(firstParam);
        }
        // Set on every call, because a recreated view has a new RecyclerView that still needs the
        // kept adapter.
        recyclerView.setAdapter(adapter);
    }
}
