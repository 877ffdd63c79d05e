/*
 * Builds a four-level picker (province, city, county, street) that works from a bundled JSON asset
 * and shows one level at a time in a single ListView. Picking an item takes its children from
 * getAreas and posts them through a Handler. The Handler stores the list, swaps in the matching
 * adapter, advances currentLevel, and refreshes the tabs, progress bar and indicator. The four
 * lists, the four picked indices (-1 means nothing picked) and currentLevel are shared by all the
 * adapters and listeners. Names are reported to the listener when a street is picked or when a
 * picked item has no children. Callers place getRootView() in their own container.
 */
package cn.net.eldatia.zjt.units.user_address.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_address.model.Province;
import cn.net.eldatia.zjt.units.user_address.utils.Lists;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.glide.MySimpleTarget;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区街道四级地址选择器
 */
public class AddressSelector implements android.widget.AdapterView.OnItemClickListener
{

    /**
     * Reads the outer cities field directly rather than keeping a copy, so calling
     * notifyDataSetChanged after that field is reassigned is enough to refresh the list.
     */
    class CityAdapter extends BaseAdapter
    {

        public Object getItem(int position)
        {
            return getCity(position);
        }

        public int getCount()
        {
            // cities is set to null when a new province is picked, so the adapter reports no rows
            // until the Handler delivers the new list.
            return cities != null ? cities.size() : 0;
        }

        public Province.AreasBeanXX getCity(int position)
        {
            return cities.get(position);
        }

        public long getItemId(int position)
        {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewholder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_zjt, parent, false);
                viewholder = new ViewHolder();
                viewholder.nameView = (TextView)convertView.findViewById(R.id.textView);
                viewholder.checkMark = (ImageView)convertView.findViewById(R.id.imageViewCheckMark);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)convertView.getTag();
            }
            viewholder.nameView.setText(cities.get(position).getText());
            // A row counts as selected when its code equals the code of the row at cityIndex. Any
            // other row that shares that code is therefore marked too.
            final boolean selected = cityIndex != -1 && cities.get(cityIndex).getCode().equals(cities.get(position).getCode());
            viewholder.nameView.setEnabled(!selected);
            // Visibility is set on every bind because recycled views may still show the check mark
            // from an earlier row.
            viewholder.checkMark.setVisibility(!selected ? View.GONE:View.VISIBLE);
            if (selected) {
                // The check icon is loaded only for the selected row and is tinted by passing
                // Style.themeA1 to the target.
                Glide.with(context).asBitmap().load(R.drawable.ic_check).into(new MySimpleTarget(Style.themeA1, viewholder.checkMark));
                viewholder.nameView.setTextColor(Style.themeA1);
            }else {
                viewholder.nameView.setTextColor(Style.gray1);
            }
            return convertView;
        }

        class ViewHolder
        {
            TextView nameView;
            ImageView checkMark;
        }

        CityAdapter()
        {
        }
    }

    /**
     * Works like CityAdapter, but over counties and countyIndex.
     */
    class CountyAdapter extends BaseAdapter
    {

        public Object getItem(int position)
        {
            return getCounty(position);
        }

        public int getCount()
        {
            return counties != null ? counties.size() : 0;
        }

        public Province.AreasBeanXX.AreasBeanX getCounty(int position)
        {
            return counties.get(position);
        }

        public long getItemId(int position)
        {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewholder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_zjt, parent, false);
                viewholder = new ViewHolder();
                viewholder.nameView = (TextView)convertView.findViewById(R.id.textView);
                viewholder.checkMark = (ImageView)convertView.findViewById(R.id.imageViewCheckMark);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)convertView.getTag();
            }
            viewholder.nameView.setText(counties.get(position).getText());

            final boolean selected = countyIndex != -1 && counties.get(countyIndex).getCode().equals(counties.get(position).getCode());;
            viewholder.nameView.setEnabled(!selected);
            viewholder.checkMark.setVisibility(!selected  ? View.GONE : View.VISIBLE);

            if (selected) {
                Glide.with(context).asBitmap().load(R.drawable.ic_check).into(new MySimpleTarget(Style.themeA1, viewholder.checkMark));
                viewholder.nameView.setTextColor(Style.themeA1);
            }else {
                viewholder.nameView.setTextColor(Style.gray1);
            }

            return convertView;
        }

        class ViewHolder
        {
            TextView nameView;
            ImageView checkMark;
        }

        CountyAdapter()
        {
        }
    }

    /**
     * Works like CityAdapter, but over the top-level provinces list and provinceIndex.
     */
    class ProvinceAdapter extends BaseAdapter
    {

        public Object getItem(int position)
        {
            return getProvince(position);
        }

        public int getCount()
        {
            return provinces != null ? provinces.size() : 0;
        }

        public Province getProvince(int position)
        {
            return provinces.get(position);
        }

        public long getItemId(int position)
        {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewholder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_zjt, parent, false);
                viewholder = new ViewHolder();
                viewholder.nameView = (TextView)convertView.findViewById(R.id.textView);
                viewholder.checkMark = (ImageView)convertView.findViewById(R.id.imageViewCheckMark);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)convertView.getTag();
            }
            viewholder.nameView.setText(provinces.get(position).getText());
            boolean selected = provinceIndex != -1 && provinces.get(provinceIndex).getCode().equals(provinces.get(position).getCode());
            viewholder.nameView.setEnabled(!selected);
            viewholder.checkMark.setVisibility(!selected  ? View.GONE : View.VISIBLE);

            if (selected) {
                Glide.with(context).asBitmap().load(R.drawable.ic_check).into(new MySimpleTarget(Style.themeA1, viewholder.checkMark));
                viewholder.nameView.setTextColor(Style.themeA1);
            }else {
                viewholder.nameView.setTextColor(Style.gray1);
            }

            return convertView;
        }

        class ViewHolder
        {
            TextView nameView;
            ImageView checkMark;
        }

        ProvinceAdapter()
        {
        }
    }

    /**
     * Works like CityAdapter, but over streets and streetIndex, the deepest level.
     */
    class StreetAdapter extends BaseAdapter
    {

        public Object getItem(int position)
        {
            return getStreet(position);
        }

        public int getCount()
        {
            return streets != null ? streets.size() : 0;
        }

        public Province.AreasBeanXX.AreasBeanX.AreasBean getStreet(int position)
        {
            return streets.get(position);
        }

        public long getItemId(int position)
        {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewholder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_zjt, parent, false);
                viewholder = new ViewHolder();
                viewholder.nameView = (TextView)convertView.findViewById(R.id.textView);
                viewholder.checkMark = (ImageView)convertView.findViewById(R.id.imageViewCheckMark);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)convertView.getTag();
            }
            viewholder.nameView.setText(streets.get(position).getText());
            final boolean selected = streetIndex != -1 && (streets.get(streetIndex).getCode() == (streets.get(position).getCode()));

            viewholder.nameView.setEnabled(!selected);
            viewholder.checkMark.setVisibility(!selected  ? View.GONE : View.VISIBLE);

            if (selected) {
                Glide.with(context).asBitmap().load(R.drawable.ic_check).into(new MySimpleTarget(Style.themeA1, viewholder.checkMark));
                viewholder.nameView.setTextColor(Style.themeA1);
            }else {
                viewholder.nameView.setTextColor(Style.gray1);
            }

            return convertView;
        }

        class ViewHolder
        {
            TextView nameView;
            ImageView checkMark;
        }

        StreetAdapter()
        {
        }
    }

    /**
     * Called when the close button is tapped. The selector does not hide itself, so the host has
     * to dismiss whatever contains it.
     */
    public interface OnDialogCloseListener {
        void onDialogClose();
    }

    class onCloseClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
            // Tapping close does nothing when no listener has been set.
            if(closeListener != null)
                closeListener.onDialogClose();
        }

        onCloseClickListener()
        {
        }
    }

    /**
     * Switches back to the already loaded city list without reloading it, and scrolls to the
     * earlier pick if one exists. The tab is shown only while cities is non-empty, so the adapter
     * always has rows when this runs.
     */
    class OnCityTabClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
            currentLevel = 1;
            listView.setAdapter(cityAdapter);
            if(cityIndex != -1)
                listView.setSelection(cityIndex);
            updateTabVisibility();
            animateIndicator();
        }

        OnCityTabClickListener()
        {
        }
    }

    /**
     * Returns to the province list. The lower-level lists and picks stay in place until a
     * different province is picked.
     */
    class OnProvinceTabClickListener implements View.OnClickListener {

        public void onClick(View view)
        {
            currentLevel = 0;
            listView.setAdapter(provinceAdapter);
            if(provinceIndex != -1)
                listView.setSelection(provinceIndex);
            updateTabVisibility();
            animateIndicator();
        }

        OnProvinceTabClickListener()
        {
        }
    }

    /**
     * Returns to the street list and scrolls to the picked street, if there is one.
     */
    class OnStreetTabClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
            currentLevel = 3;
            listView.setAdapter(streetAdapter);
            if(streetIndex != -1)
                listView.setSelection(streetIndex);
            updateTabVisibility();
            animateIndicator();
        }

        OnStreetTabClickListener()
        {
        }
    }

    /**
     * Returns to the county list and scrolls to the picked county, if there is one.
     */
    class onCountyTabClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
            currentLevel = 2;
            listView.setAdapter(countyAdapter);
            if(countyIndex != -1)
                listView.setSelection(countyIndex);
            updateTabVisibility();
            animateIndicator();
        }

        onCountyTabClickListener()
        {
        }
    }

    /**
     * Views are created before the adapters, and both exist before loadProvinces runs.
     * loadProvinces uses progressBar and handler, and the Handler's message uses the adapters and
     * listView.
     */
    public AddressSelector(Context context)
    {
        currentLevel = 0;
        provinceIndex = -1;
        cityIndex = -1;
        countyIndex = -1;
        streetIndex = -1;
        // The Handler is bound to the looper of the constructing thread, so the selector must be
        // built on a thread that has one (in practice, the UI thread that owns these views).
        // msg.what is the level from 0 to 3, and msg.obj is the list for that level.
        handler = new Handler(new android.os.Handler.Callback() {
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                default:
                    break;

                case 0:
                    // The province list is always shown, even when empty. The level-1 to level-3
                    // cases instead stop at an empty list.
                    provinces = (List)msg.obj;
                    provinceAdapter.notifyDataSetChanged();
                    listView.setAdapter(provinceAdapter);
                    break;

                // An empty child list means the parent just picked is the deepest level available.
                // For example, a province with no cities calls notifySelected with the city,
                // county and street names all empty, and the list stays on provinces.
                case 1:
                    cities = (List)msg.obj;
                    cityAdapter.notifyDataSetChanged();
                    if(Lists.isNotEmpty(cities)) {
                        listView.setAdapter(cityAdapter);
                        currentLevel = 1;
                    }else {
                        notifySelected();
                    }
                    break;

                case 2:
                    counties = (List)msg.obj;
                    countyAdapter.notifyDataSetChanged();
                    if(Lists.isNotEmpty(counties)) {
                        listView.setAdapter(countyAdapter);
                        currentLevel = 2;
                    }else {
                        notifySelected();
                    }
                    break;

                case 3:
                    streets = (List)msg.obj;
                    streetAdapter.notifyDataSetChanged();
                    if(Lists.isNotEmpty(streets)) {
                        listView.setAdapter(streetAdapter);
                        currentLevel = 3;
                    }else {
                        notifySelected();
                    }
                    break;
                }
                // Runs after every message, so the tab states, the progress bar and the indicator
                // always follow the list that is now shown.
                updateTabVisibility();
                updateProgressBar();
                animateIndicator();
                return true;
            }

        });
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
        createAdapters();
        loadProvinces();
    }

    /**
     * Takes effect on the next updateTabVisibility call, and only once setSelectedTabColor has
     * also been given a non-zero colour.
     */
    public void setTabColor(int color) {
        tabColor = color;
    }

    public void setSelectedTabColor(int color) {
        selectedTabColor = color;
    }

    /**
     * Applies to all four tabs at once. The indicator width follows a tab's measured width, so
     * larger text also widens the indicator on its next move.
     */
    public void setTabTextSize(float textsize) {
        provinceTab.setTextSize(textsize);
        cityTab.setTextSize(textsize);
        countyTab.setTextSize(textsize);
        streetTab.setTextSize(textsize);
    }

    public void setIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }

    /**
     * The layout is inflated with no parent, and the host attaches it through getRootView().
     */
    private void initViews() {
        rootView = inflater.inflate(R.layout.address_selector_zjt, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_colse);
        listView = (ListView) rootView.findViewById(R.id.listView);
        indicator = rootView.findViewById(R.id.indicator);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.layout_tab);
        provinceTab = (TextView) rootView.findViewById(R.id.textViewProvince);
        cityTab = (TextView) rootView.findViewById(R.id.textViewCity);
        countyTab = (TextView) rootView.findViewById(R.id.textViewCounty);
        streetTab = (TextView) rootView.findViewById(R.id.textViewStreet);
        provinceTab.setOnClickListener(new OnProvinceTabClickListener());
        cityTab.setOnClickListener(new OnCityTabClickListener());
        countyTab.setOnClickListener(new onCountyTabClickListener());
        streetTab.setOnClickListener(new OnStreetTabClickListener());
        listView.setOnItemClickListener(this);
        closeButton.setOnClickListener(new onCloseClickListener());

        titleView.setTextColor(Style.gray2);

        // Places the indicator under the province tab once the first layout pass has run.
        animateIndicator();
    }

    private void createAdapters()
    {
        provinceAdapter = new ProvinceAdapter();
        cityAdapter = new CityAdapter();
        countyAdapter = new CountyAdapter();
        streetAdapter = new StreetAdapter();
    }

    /**
     * The work is posted to rootView so it runs after layout. Before layout, the tab positions and
     * measured widths are still zero.
     */
    private void animateIndicator()
    {
        rootView.post(new Runnable() {
            public void run()
            {
                // Level 0 maps to provinceTab, 1 to cityTab, 2 to countyTab and 3 to streetTab.
                // Any other value leaves the indicator where it is.
                switch(currentLevel)
                {
                    case 0:
                        createIndicatorAnimator(provinceTab).start();
                        break;

                    case 1:
                        createIndicatorAnimator(cityTab).start();
                        break;

                    case 2:
                        createIndicatorAnimator(countyTab).start();
                        break;

                    case 3:
                        createIndicatorAnimator(streetTab).start();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Moves the indicator and resizes it at the same time, from its current X and width to those
     * of the target tab. For example, at x=0 with width 120, moving to a tab at x=150 with width
     * 90 slides it to 150 while shrinking it from 120 to 90.
     */
    private AnimatorSet createIndicatorAnimator(TextView tab)
    {
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(indicator, "X", new float[] {
                indicator.getX(), tab.getX()
        });
        final android.view.ViewGroup.LayoutParams params = indicator.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] {
                params.width, tab.getMeasuredWidth()
        });
        widthAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The width is animated through LayoutParams because a View has no width property
                // for ObjectAnimator to drive directly.
                params.width = ((Integer)animation.getAnimatedValue()).intValue();
                indicator.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(translationAnimator, widthAnimator);
        return animatorSet;
    }

    /**
     * A tab is visible only while its list holds entries, so a region with no streets never shows
     * the street tab. The tab for the current level is disabled so that it cannot be tapped again.
     */
    private void updateTabVisibility()
    {
        provinceTab.setVisibility(Lists.isNotEmpty(provinces) ? View.VISIBLE : View.GONE);
        cityTab.setVisibility(Lists.isNotEmpty(cities) ? View.VISIBLE : View.GONE);
        countyTab.setVisibility(Lists.isNotEmpty(counties) ? View.VISIBLE : View.GONE);
        streetTab.setVisibility(Lists.isNotEmpty(streets) ? View.VISIBLE : View.GONE);
        provinceTab.setEnabled(currentLevel != 0);
        cityTab.setEnabled(currentLevel != 1);
        countyTab.setEnabled(currentLevel != 2);
        streetTab.setEnabled(currentLevel != 3);

        // A colour of 0 counts as unset, so fully transparent black cannot be used as a tab
        // colour.
        if (tabColor != 0 && selectedTabColor != 0) {
            updateTabColors();
        }
    }

    private void updateTabColors() {
        //省市区街道tabview 字体颜色赋值
        if (currentLevel != 0) {
            provinceTab.setTextColor(tabColor);
        }else {
            provinceTab.setTextColor(selectedTabColor);
        }
        if (currentLevel != 1) {
            cityTab.setTextColor(tabColor);
        }else {
            cityTab.setTextColor(selectedTabColor);
        }
        if (currentLevel != 2) {
            countyTab.setTextColor(tabColor);
        }else {
            countyTab.setTextColor(selectedTabColor);
        }
        if (currentLevel != 3) {
            streetTab.setTextColor(tabColor);
        }else {
            streetTab.setTextColor(selectedTabColor);
        }
    }

    /**
     * Each pick sets this level's tab text and resets the deeper tabs to the prompt text. It then
     * loads the next level, clears the deeper lists and indices, and refreshes the adapters so
     * their check marks follow the new indices.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch(currentLevel)
        {
            default:
                break;

            case 0:
                Province province = provinceAdapter.getProvince(position);
                provinceTab.setText(province.getText());
                cityTab.setText("请选择");
                countyTab.setText("请选择");
                streetTab.setText("请选择");
                // loadCities reads provinces at this position and posts the new city list inside
                // the message. Nulling cities on the next line therefore does not lose the list,
                // because the Handler assigns it again when the message is processed.
                loadCities(position);
                cities = null;
                counties = null;
                streets = null;
                cityAdapter.notifyDataSetChanged();
                countyAdapter.notifyDataSetChanged();
                streetAdapter.notifyDataSetChanged();
                // Set only after the deeper indices are cleared, so the adapters and
                // notifySelected never pair a new province with an old city, county or street
                // index.
                provinceIndex = position;
                cityIndex = -1;
                countyIndex = -1;
                streetIndex = -1;
                provinceAdapter.notifyDataSetChanged();
                break;

            //省下面的市布局
            case 1:
                Province.AreasBeanXX city = cityAdapter.getCity(position);
                cityTab.setText(city.getText());
                countyTab.setText("请选择");
                streetTab.setText("请选择");
                // Reads cities, which is still the list shown for this level, and posts the
                // counties for the city at this position.
                loadCounties(position);
                counties = null;
                streets = null;
                countyAdapter.notifyDataSetChanged();
                streetAdapter.notifyDataSetChanged();
                cityIndex = position;
                countyIndex = -1;
                streetIndex = -1;
                cityAdapter.notifyDataSetChanged();
                break;

            //地区：countyIndex
            case 2:
                Province.AreasBeanXX.AreasBeanX county = countyAdapter.getCounty(position);
                countyTab.setText(county.getText());
                streetTab.setText("请选择");
                // Posts the streets of the county at this position. If that county has no streets,
                // the Handler reports the selection up to county level.
                loadStreets(position);
                streets = null;
                streetAdapter.notifyDataSetChanged();
                countyIndex = position;
                streetIndex = -1;
                countyAdapter.notifyDataSetChanged();
                break;

            // The street is the deepest level, so picking one reports the full selection right
            // away instead of loading anything further.
            case 3:
                Province.AreasBeanXX.AreasBeanX.AreasBean street =  streetAdapter.getStreet(position);
                streetTab.setText(street.getText());
                streetIndex = position;
                streetAdapter.notifyDataSetChanged();
                notifySelected();
                break;
        }
    }

    /**
     * Lines are joined with no separators, which is fine for JSON. If the asset cannot be opened
     * or read, the stack trace is printed and whatever was read so far is returned.
     */
    public String readAsset(String assetName) {
        String result = "";
        try (InputStream is = context.getResources().getAssets().open(assetName);
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {
            String str = "";
            while ((str = br.readLine()) != null) {
                result += str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads and parses the asset synchronously on the calling thread. The list is shown only when
     * the Handler processes message 0.
     */
    private void loadProvinces()
    {
        progressBar.setVisibility(View.VISIBLE);
        String provincesBean = readAsset("citys.json");
        provinces = new ArrayList();
        provinces = JsonUtil.parseArray(provincesBean, Province.class);
        //发送省事件
        handler.sendMessage(Message.obtain(handler, 0, provinces));
    }

    //市布局
    private void loadCities(int index)
    {
        progressBar.setVisibility(View.VISIBLE);
        cities = new ArrayList();
        // index is the picked row in provinces, and that province's getAreas becomes the city
        // list.
        cities = provinces.get(index).getAreas();
        handler.sendMessage(Message.obtain(handler, 1, cities));
    }

    //地区
    private void loadCounties(int index)
    {
        progressBar.setVisibility(View.VISIBLE);
        counties = new ArrayList();
        counties = cities.get(index).getAreas();
        handler.sendMessage(Message.obtain(handler, 2, counties));
    }

    //街道
    private void loadStreets(int index)
    {
        progressBar.setVisibility(View.VISIBLE);
        streets = new ArrayList();
        streets = counties.get(index).getAreas();
        handler.sendMessage(Message.obtain(handler, 3, streets));
    }

    /**
     * Reports the names at the stored index of each level. A level with nothing picked is passed
     * as an empty string.
     */
    private void notifySelected()
    {
        if(selectedListener != null)
        {
            // Every path that reaches this line runs after a province has been picked, so
            // provinceIndex is a valid position at this point.
            String provinceName = provinces.get(provinceIndex).getText();
            String cityName = cityIndex != -1 ? cities.get(cityIndex).getText() : "";
            String countyName = countyIndex != -1 ? counties.get(countyIndex).getText() : "";
            String streetName = streetIndex != -1 ? streets.get(streetIndex).getText() : "";
            selectedListener.onAddressSelected(provinceName, cityName, countyName, streetName);
        }
    }

    /**
     * Shows the spinner only while the current adapter has no rows. When an empty child list ends
     * the selection, the previous level's adapter stays in place, so its rows hide the spinner.
     */
    private void updateProgressBar()
    {
        int count = listView.getAdapter().getCount();
        progressBar.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener)
    {
        selectedListener = onAddressSelectedListener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener onDialogCloseListener) {
        closeListener = onDialogCloseListener;
    }

    private Context context;
    /**
     * Both colours stay 0 until the setters are called, and updateTabColors treats that as "use
     * the layout's own colours".
     */
    private int tabColor;
    private int selectedTabColor;

    private LinearLayout tabLayout;
    //tab 省 市 区 街道
    private TextView provinceTab;
    private TextView cityTab;
    private TextView countyTab;
    private TextView streetTab;
    //地址list
    private ListView listView;
    private ImageView closeButton;
    private View indicator;
    private final LayoutInflater inflater;
    private ProgressBar progressBar;
    //省市区adpter
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private CountyAdapter countyAdapter;
    private StreetAdapter streetAdapter;
    /**
     * Each level's list is replaced with the children of the item picked one level above, and it
     * is null or empty until that pick.
     */
    private List<Province>  provinces;
    private List<Province.AreasBeanXX>  cities;
    private List<Province.AreasBeanXX.AreasBeanX> counties;
    private List<Province.AreasBeanXX.AreasBeanX.AreasBean> streets;
    private android.os.Handler handler;
    /**
     * Takes a value from 0 to 3 for province, city, county or street. It decides the adapter for
     * item clicks, the enabled tabs, the tab colours and where the indicator goes.
     */
    private int currentLevel;
    /**
     * Each index is a row position in the list of its own level, and -1 means nothing is picked. A
     * pick at one level resets every deeper index to -1.
     */
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private int streetIndex;
    private OnDialogCloseListener closeListener;
    private OnAddressSelectedListener selectedListener;

    private View rootView;
    private TextView titleView;
}
