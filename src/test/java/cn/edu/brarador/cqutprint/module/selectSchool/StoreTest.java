/*
 * Drives the store-selection screens under Robolectric, with or without a signed-in user. Most
 * tests open the nearby store list at one fixed location, wait for its rows, then follow one row's
 * buttons into the confirm dialog, the navigation sheet, the detail screen or the price screen,
 * each opened from the intent the previous screen started. A province picker is run as a
 * started-for-result screen, and its result is handed back to the caller by hand. Saved choices
 * are checked on the service's user record and on the app config. The price screen is rebuilt from
 * a parcelled saved state, and map marks on the nearby terminal screen are collected from local
 * broadcasts.
 */
package cn.edu.brarador.cqutprint.module.selectSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.MachineInfo;
import cn.edu.brarador.cqutprint.api.domain.Province;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.module.login.AccountTestBase;
import cn.edu.brarador.cqutprint.module.printorNearby.PrintrorNearbyActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.PriceFragment;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SearchSchoolActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectProvinceActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.StoreDtlActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.StorePriceActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.printservice.User;

/** Pick or change the store, its details and terminals, its prices, nearby terminals. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AccountTestBase {

    /**
     * Returns the list only once its first row shows a store name, so callers can count items or
     * tap row 0 without racing the load.
     */
    private RecyclerView storesListed(NearByStoreActivity stores) {
        RecyclerView list = stores.findViewById(R.id.list_view);
        waitFor("stores listed", () -> rowShows(list, 0, R.id.store_name));
        return list;
    }

    /** Opens the store list near the known user's campus. */
    private NearByStoreActivity storesNearby(boolean needSave) {
        // The position is set before the screen opens, and the tests below expect that screen to
        // list five stores with the same store first.
        locateAt(app, 29.5301, 106.5101);
        Intent intent = new Intent(app, NearByStoreActivity.class);
        // The extra is added only when it is wanted, and only the change-store test asks for it;
        // there, confirming a store finishes the screen and writes the choice to the profile.
        if (needSave) intent.putExtra("needSave", true);
        return open(NearByStoreActivity.class, intent);
    }

    /** Picks a province in the picker the caller opened for a result, and hands the result back. */
    private void pickProvince(Activity caller, String name) {
        // The intent the caller started is kept and passed to receiveResult below, so the result
        // is matched to the request that asked for it.
        Intent request = started(SelectProvinceActivity.class);
        SelectProvinceActivity picker = open(SelectProvinceActivity.class, request);
        ListView list = picker.findViewById(R.id.listView);
        // A one-element array lets the lambda record the match; it stays -1 until a Province with
        // that name is listed, and a later duplicate name wins.
        final int[] at = {-1};
        waitFor("provinces listed", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Rows that are not Province items are passed over.
                if (item instanceof Province && name.equals(((Province) item).getProvince_name())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one; for example, a match at 12 with 10 visible first gives child 2.
        list.performItemClick(Finger.reach(list.getChildAt(at[0] - list.getFirstVisiblePosition())), at[0], at[0]);
        // The pick finishes the picker within the click itself, before any waiting.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent reach the caller's onActivityResult, which is what
        // updates the province button checked next.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void changeStore_byProvinceAndKeyword_savedToProfile() {
        // The returned record is the service's user, read again after the save.
        User u = signIn(KNOWN_PHONE);
        NearByStoreActivity stores = storesNearby(true);
        RecyclerView list = storesListed(stores);
        // Five stores are the unfiltered list at the fixed position; the search below cuts it to
        // one.
        assertEquals(5, list.getAdapter().getItemCount());

        click(stores, R.id.province_bt);
        pickProvince(stores, "四川省");
        assertEquals("四川省", text(stores.getWindow().getDecorView(), R.id.province_bt));
        ((EditText) stores.findViewById(R.id.clear_edit_text)).setText("锦城");
        click(stores, R.id.search);
        // The count and the row name are both required, so the old five-row list or a half-bound
        // row does not pass.
        waitFor("search result", () -> list.getAdapter().getItemCount() == 1 && rowShows(list, 0, R.id.store_name)
                && text(row(list, 0), R.id.store_name).equals("锦城师范学院"));

        Finger.tap(row(list, 0).findViewById(R.id.store_item_container));
        // The confirm dialog is looked up by the tag "logoutDialog", as the screen adds it.
        waitFor("confirm asked", () -> stores.getSupportFragmentManager().findFragmentByTag("logoutDialog") != null);
        DialogFragment confirm = (DialogFragment) stores.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        Finger.tap(confirm.getDialog().findViewById(R.id.tvConfirm));
        // Finishing is the sign that the confirmed store was saved; after it, the user record and
        // the local config both carry the same id and the store name.
        waitFor("store saved", stores::isFinishing);
        assertEquals(5101, u.schoolId);
        assertEquals(5101, config().getPrintSchoolID());
        assertEquals("锦城师范学院", config().getPrintSchoolname());
    }

    /** A user with no school record yet picks one on the school list that saves it to the profile. */
    @Test
    public void firstSchoolSavedToProfile() {
        User u = signIn(KNOWN_PHONE);
        // A zero school id on the service's record stands for a user with no school yet.
        u.schoolId = 0;
        SelectSchoolActivity schools = open(SelectSchoolActivity.class,
                new Intent(app, SelectSchoolActivity.class).putExtra("needSave", true));
        ListView byProvince = schools.findViewById(R.id.listView);
        waitFor("schools of the province", () -> byProvince.getAdapter().getCount() == 5);
        // the profile, asked for with the schools, arrives unseen
        long asked = System.currentTimeMillis();
        // The wait serves as a half-second pause in wall-clock time, so the tap comes after the
        // profile reply that the screen does not show.
        waitFor("the profile", () -> System.currentTimeMillis() - asked > 500);
        // The id is read from the adapter before the click, so the check does not rest on a fixed
        // id.
        int picked = ((School) byProvince.getAdapter().getItem(1)).getSchool_id();
        byProvince.performItemClick(Finger.reach(byProvince.getChildAt(1)), 1, 1);
        // The save reaches the service in the background, so the record is polled rather than read
        // at once.
        waitFor("school saved", () -> u.schoolId == picked);
        assertEquals(picked, config().getPrintSchoolID());
    }

    @Test
    public void keywordSearchWithoutProvince() {
        // No province is picked here, so the keyword alone has to narrow the list to one store.
        NearByStoreActivity stores = storesNearby(false);
        RecyclerView list = storesListed(stores);
        EditText keyword = stores.findViewById(R.id.clear_edit_text);
        keyword.setText("青柠");
        // The keyboard's search action is used instead of the search button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search result", () -> list.getAdapter().getItemCount() == 1 && rowShows(list, 0, R.id.store_name)
                && text(row(list, 0), R.id.store_name).equals("青柠快印店"));
    }

    @Test
    public void navigationSheetOffersThreeMapApps() {
        NearByStoreActivity stores = storesNearby(false);
        // Tapping the distance on a row opens the sheet of map apps.
        Finger.tap(row(storesListed(stores), 0).findViewById(R.id.distance_text));
        waitFor("sheet shown", () -> stores.getSupportFragmentManager().findFragmentByTag("action_sheet") != null);
        RecyclerView sheet = ((DialogFragment) stores.getSupportFragmentManager().findFragmentByTag("action_sheet"))
                .requireView().findViewById(R.id.list);
        // the dialog's window lays the sheet out: every choice has its row on screen
        waitFor("three rows laid out", () -> sheet.getChildCount() == 3);
        // The three rows are in order, so child 2 is the last choice.
        assertEquals("百度地图", ((TextView) sheet.getChildAt(2).findViewById(R.id.list_item)).getText().toString());
    }

    @Test
    public void storeDetails_listTerminals() {
        NearByStoreActivity stores = storesNearby(false);
        // Tapping the store name starts the detail screen, whose started intent is opened next.
        Finger.tap(row(storesListed(stores), 0).findViewById(R.id.store_name));
        StoreDtlActivity detail = open(StoreDtlActivity.class, started(StoreDtlActivity.class));
        assertEquals("云岭理工大学（北校区）", text(detail.getWindow().getDecorView(), R.id.store_name));
        RecyclerView machines = detail.findViewById(R.id.list_view);
        waitFor("terminals listed", () -> machines.getAdapter().getItemCount() == 3);
        assertEquals("图书馆一楼大厅", text(row(machines, 0), R.id.machine_name));
        // The count label must agree with the three rows listed above.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.availabel_teminal).contains("3"));
    }

    @Test
    public void storePriceList_byTier() {
        NearByStoreActivity stores = storesNearby(false);
        Finger.tap(row(storesListed(stores), 0).findViewById(R.id.bt_price));
        Intent request = started(StorePriceActivity.class);
        // The default of 0 makes a missing extra fail this check.
        assertEquals(1001, request.getIntExtra("school_id", 0));
        StorePriceActivity prices = open(StorePriceActivity.class, request);
        TabLayout tabs = prices.findViewById(R.id.tablayout2);
        waitFor("price tiers", () -> tabs.getTabCount() == 2);
        assertEquals("1-99张", tabs.getTabAt(0).getText().toString());
        assertEquals("≥100张", tabs.getTabAt(1).getText().toString());
        // Several tier fragments can be held at once; the first one with a view is the tier on
        // screen.
        waitFor("first tier shown", () -> prices.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PriceFragment && f.getView() != null));
        PriceFragment first = (PriceFragment) prices.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PriceFragment && f.getView() != null).findFirst().get();
        ExpandableListView services = first.requireView().findViewById(R.id.expandableListView);
        assertEquals(2, services.getExpandableListAdapter().getGroupCount());
    }

    /** The price list is left for another app, the system ends the app, and the user comes back to it. */
    @Test
    public void storePriceList_backAfterTheAppWasEnded() {
        NearByStoreActivity stores = storesNearby(false);
        Finger.tap(row(storesListed(stores), 0).findViewById(R.id.bt_price));
        Intent request = started(StorePriceActivity.class);
        // The controller is built here, not through open, so the test holds it and can run the
        // lifecycle steps below itself.
        ActivityController<StorePriceActivity> shown = Robolectric.buildActivity(StorePriceActivity.class, request);
        controllers.add(shown);
        shown.setup();
        waitFor("first tier shown", () -> firstTier(shown.get()) != null);
        String price = text(firstTier(shown.get()).requireView(), R.id.price1_1);
        assertFalse(price.isEmpty());

        // what the system keeps of the screen while the app is gone travels as a parcel
        Bundle kept = new Bundle();
        // The state is saved after stop and before destroy, in the same order the system uses when
        // it ends a stopped screen.
        shown.pause().stop().saveInstanceState(kept).destroy();
        // A Bundle only goes through a Parcel when it is written out, so this round trip makes
        // every saved value really parcel and unparcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(kept);
        // The position is rewound to 0 so the read starts at the bundle that was just written.
        parcel.setDataPosition(0);
        // The test's class loader resolves the app's Parcelable classes inside the bundle.
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        ActivityController<StorePriceActivity> again = Robolectric.buildActivity(StorePriceActivity.class, request);
        controllers.add(again);
        // The same request intent plus the restored bundle stand in for the system recreating the
        // screen.
        again.setup(back);
        waitFor("first tier shown again", () -> firstTier(again.get()) != null);
        ExpandableListView services = firstTier(again.get()).requireView().findViewById(R.id.expandableListView);
        assertEquals(2, services.getExpandableListAdapter().getGroupCount());
        // The price shown after the restore must equal the one read before the screen was ended.
        assertEquals(price, text(firstTier(again.get()).requireView(), R.id.price1_1));
    }

    /** The price tier page on screen, once its rows are laid out. */
    private static PriceFragment firstTier(StorePriceActivity prices) {
        for (Fragment f : prices.getSupportFragmentManager().getFragments()) {
            // Only a resumed fragment with a view is taken, so pages that are held but off screen
            // are passed over.
            if (f instanceof PriceFragment && f.getView() != null && f.isResumed()) {
                ExpandableListView services = f.requireView().findViewById(R.id.expandableListView);
                // The list is measured and laid out at a fixed 1080 by 4000 pixels, so it builds
                // its rows without a real window; this is redone on each poll.
                services.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                services.layout(0, 0, 1080, 4000);
                // More than one child means the groups are bound; until then null keeps the caller
                // polling.
                if (services.getChildCount() > 1) return (PriceFragment) f;
            }
        }
        return null;
    }

    @Test
    public void nearbyTerminals_andAnotherSchoolBySearch() {
        signIn(KNOWN_PHONE);
        // the places marked on the map: the main screen's school event, when it comes after the
        // screen opened, loads the same school again and marks the same places
        Set<String> marked = new LinkedHashSet<>();
        // The receiver is registered before the screen opens so no mark is missed, and the set
        // drops the repeats that the second load of the same school sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                marked.add(((MachineInfo) intent.getParcelableExtra("machineinfo")).getAddress());
            }
        }, new IntentFilter("MARK_POINT"));
        PrintrorNearbyActivity nearby = open(PrintrorNearbyActivity.class);
        // Three distinct addresses are the terminals of the signed-in user's school.
        waitFor("terminals of my school marked", () -> marked.size() == 3);

        // The second child of the top bar is the control that opens the school list.
        Finger.tap(((ViewGroup) nearby.findViewById(R.id.toptop_bar)).getChildAt(1));
        SelectSchoolActivity schools = open(SelectSchoolActivity.class, started(SelectSchoolActivity.class));
        ListView byProvince = schools.findViewById(R.id.listView);
        waitFor("schools of the province", () -> byProvince.getAdapter().getCount() == 5);
        // Listing the schools leaves province id 50 in the config.
        assertEquals(50, config().getProvince_id());

        click(schools, R.id.search_layout);
        SearchSchoolActivity search = open(SearchSchoolActivity.class, started(SearchSchoolActivity.class));
        EditText keyword = search.findViewById(R.id.edt_search);
        keyword.setText("云岭");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        // The keyword finds two schools; item 1 is the south campus, which is picked.
        waitFor("schools found", () -> found.getAdapter().getCount() == 2);
        assertEquals("云岭理工大学（南校区）", ((School) found.getAdapter().getItem(1)).getSchool_name());
        found.performItemClick(Finger.reach(found.getChildAt(1)), 1, 1);
        assertTrue(search.isFinishing());
        // Picking in the search screen also finishes the school list under it, returning straight
        // to the map.
        assertTrue(schools.isFinishing());
        waitFor("terminals of the chosen school marked", () -> marked.contains("一食堂门口"));
        // Earlier marks stay in the set, so 4 means the chosen school added exactly one address
        // not marked before.
        assertEquals(4, marked.size());
        assertTrue(((TextView) ((ViewGroup) nearby.findViewById(R.id.toptop_bar)).getChildAt(1)).getVisibility() == View.VISIBLE);
    }
}
