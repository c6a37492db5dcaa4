/*
 * Region picker in a DialogFragment: linked wheels list provinces, their cities and, if
 * setNeedArea(true) was called beforehand, the chosen city's districts, all read from the local
 * Territories table. Changing the province rebuilds the city wheel, and changing the city rebuilds
 * the area wheel; the name lists are cleared and refilled in place so they match what the wheels
 * display. show() stores names to preselect and adds the fragment, onCreateDialog builds the
 * wheels, and confirm reports the names at the wheels' current positions.
 */
package com.elvania.crm.widget.approval;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.wheelview.ArrayWheelAdapter;
import com.elvania.crm.widget.wheelview.OnWheelChangedListener;
import com.elvania.crm.widget.wheelview.WheelAdapter;
import com.elvania.crm.widget.wheelview.WheelView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 城市选择器弹框
 */
public class CityDialog extends DialogFragment implements View.OnClickListener {
    private WheelAdapter      pAdapter;
    private WheelAdapter      cAdapter;
    private WheelAdapter      areaAdapter;
    private WheelView         pWheel;
    private WheelView         cWheel;
    private WheelView         areaWheel;
    // 地区选择回调接口
    private OnCitySelected    citySelectListener;
    // 省份集合
    private ArrayList<String>       provinces;
    // 城市集合
    private ArrayList<String>       cities;
    // 区域选择表
    private ArrayList<String>       areas;
    // 省份表
    private ArrayList<Territories>   territories;
    // 当前省份下的城市表
    private ArrayList<Territories> territoriesCity;
    /**
     * Read in onCreateDialog and onClick, so it must be set through setNeedArea before show();
     * false hides the third wheel.
     */
    private boolean isNeedArea;
    /**
     * Names to preselect, set by the show overloads; province and city have every 省 or 市 character
     * removed before lookup, while area is matched as given.
     */
    private String province;
    private String city;
    private String area;
    private FragmentActivity activity;
    private TerritoriesDaoImpl tDao;
    private Logger mLogger = LoggerFactory.getLogger(CityDialog.class);

    public CityDialog() {
        super();
        // Created eagerly because changeArea may clear it and onClick may read it before
        // getAreaSet has ever run.
        this.areas = new ArrayList<String>();
    }

    public static final CityDialog newInstance() {
        return new CityDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the customDialog style; tapping outside closes the dialog without calling the
        // listener.
        Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setContentView(R.layout.city_choose);
        dialog.setCanceledOnTouchOutside(true);

        setDialogLocation(dialog);
        setDialogClickListner(dialog);
        setWheelView(dialog);

        return dialog;
    }

    private void setWheelView(Dialog dialog) {
        pWheel = (WheelView) dialog.findViewById(R.id.city_province);
        cWheel = (WheelView) dialog.findViewById(R.id.city_city);
        areaWheel = (WheelView) dialog.findViewById(R.id.city_area);
        if (!isNeedArea) {
            areaWheel.setVisibility(View.GONE);
        }
        int textSize;

        // Text size comes from the dimension resource while attached, otherwise 17 dp converted to
        // pixels.
        if (getActivity() != null) {
            textSize = (int) getActivity().getResources().getDimension(R.dimen.text_size_fifteen);
        }
        else {
            textSize = DisplayUtil.dip2px(17.0F);
        }

        pWheel.setVisibleItems(5);
        pWheel.setItemsTextSize(textSize);
        cWheel.setVisibleItems(5);
        cWheel.setItemsTextSize(textSize);
        areaWheel.setVisibleItems(5);
        areaWheel.setItemsTextSize(textSize);

        // getProSet fills both provinces and territories; each adapter is given half the window
        // width.
        pAdapter = new ArrayWheelAdapter<String>(getProSet().toArray(new String[] {}),
                DisplayUtil.getWindowWidth() / 2);

        pWheel.setAdapter(pAdapter);
        // Assumes at least one level-3 territory: the first province's id seeds the city wheel,
        // and index 0 lets a province with no child rows appear as its own city.
        long firstProId = territories.get(0).getId();
        cAdapter = new ArrayWheelAdapter<String>(getCitSet(firstProId, 0).toArray(new String[] {}),
                DisplayUtil.getWindowWidth() / 2);
        cWheel.setAdapter(cAdapter);

        // With areas enabled, the area wheel starts on the first city's districts, or empty when
        // the province has no city rows.
        if (isNeedArea) {
            if (territoriesCity == null || territoriesCity.size() == 0) {
                areaAdapter = new ArrayWheelAdapter<String>(new String[] {},
                        DisplayUtil.getWindowWidth() / 2);
            }
            else {
                areaAdapter = new ArrayWheelAdapter<String>(getAreaSet(
                        territoriesCity.get(0).getId(), 0).toArray(new String[] {}),
                        DisplayUtil.getWindowWidth() / 2);
            }

            areaWheel.setAdapter(areaAdapter);

            cWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    changeArea(newValue);
                }
            });
        }

        // Selecting a province reloads cities from that province's id, rewinds the city wheel to
        // its first entry and, with areas enabled, reloads areas for city 0.
        pWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                cAdapter = new ArrayWheelAdapter<String>(getCitSet(
                        territories.get(newValue).getId(), newValue).toArray(new String[] {}),
                        DisplayUtil.getWindowWidth() / 2);
                cWheel.setAdapter(cAdapter);
                cWheel.setCurrentItem(0, true);
                if (isNeedArea) {
                    changeArea(0);
                }
            }
        });

        // Preselection: a stored value such as "X省" becomes "X" before indexOf, and a name not
        // found leaves the wheel where it is. The city is looked up in cities as they stand after
        // the province step.
        if (province != null && provinces != null) {
            province = province.replace("省", "");
            int index = provinces.indexOf(province);
            if (index != -1) {
                pWheel.setCurrentItem(index);
            }
        }

        if (city != null && cities != null) {
            city = city.replace("市", "");
            int index = cities.indexOf(city);
            if (index != -1) {
                cWheel.setCurrentItem(index);
            }
        }

        // Area names are compared unchanged.
        if (isNeedArea && area != null && areas != null) {
            int index = areas.indexOf(area);
            if (index != -1) {
                areaWheel.setCurrentItem(index);
            }
        }

    }

    /**
     * newValue is a city position. When territoriesCity has no row there, as for a province shown
     * as its own city, areas is cleared and the wheel gets an empty adapter; the wheel is rewound
     * to 0 only when a city id was found.
     */
    private void changeArea(int newValue) {
        int index = newValue;
        List<String> areaSet = null;
        Long id = null;

        if (territoriesCity != null && territoriesCity.size() > newValue) {
            id = territoriesCity.get(index).getId();
            areaSet = getAreaSet(id, index);
        }
        else {
            areas.clear();
        }

        String[] strings = new String[] {};
        if (areaSet != null && areaSet.size() > 0) {
            strings = areaSet.toArray(new String[] {});
        }
        areaAdapter = new ArrayWheelAdapter<String>(strings, DisplayUtil.getWindowWidth() / 2);
        areaWheel.setAdapter(areaAdapter);

        if (id != null) {
            areaWheel.setCurrentItem(0, true);
        }
    }

    /**
     * Provinces are territories at level "3"; territories keeps the entities in the same order as
     * the provinces names, so a wheel index maps to an id.
     */
    private List<String> getProSet() {
        if (provinces == null) {
            provinces = new ArrayList<String>();
        }
        else {
            provinces.clear();
        }

        // The DAO is fetched once and cached in tDao, shared by all three loaders; a SQLException
        // is logged.
        if (tDao == null) {
            try {
                tDao = (TerritoriesDaoImpl) DBHelper.getInstance().getDao(Territories.class);
            } catch (SQLException e) {
                mLogger.error("SQLException: " + Utils.getStackTrace(e));
            }
        }
        territories = (ArrayList<Territories>) tDao.getTerritoriesByLevel("3");
        if (territories != null) {
            for (int i = 0; i < territories.size(); i++) {
                provinces.add(territories.get(i).getName());
            }
        }

        return provinces;
    }

    /**
     * Refills cities and territoriesCity from the children of proId, keeping both in the same
     * order. index is used only when there are no children: the province name at that index
     * becomes the single city, e.g. index 0 gives cities = [provinces[0]] and an empty
     * territoriesCity.
     */
    private List<String> getCitSet(long proId, int index) {
        if (cities == null) {
            cities = new ArrayList<String>();
        }
        else {
            cities.clear();
        }

        if (tDao == null) {
            try {
                tDao = (TerritoriesDaoImpl) DBHelper.getInstance().getDao(Territories.class);
            } catch (SQLException e) {
                mLogger.error("SQLException: " + Utils.getStackTrace(e));
            }
        }
        ArrayList<Territories> localTerritories = (ArrayList<Territories>) tDao
                .getTerritoriesByParentId(proId);
        // 清空缓存的城市列表
        if (territoriesCity == null) {
            territoriesCity = new ArrayList<Territories>();
        }
        territoriesCity.clear();
        if (localTerritories != null && localTerritories.size() > 0) {
            for (int i = 0; i < localTerritories.size(); i++) {
                cities.add(localTerritories.get(i).getName());
                territoriesCity.add(localTerritories.get(i));
            }
        }
        else {
            // 选择直辖市
            cities.add(provinces.get(index));
        }

        return cities;
    }

    /**
     * proId here is a city id; areas is refilled with the names of its child territories and stays
     * empty when the DAO returns null.
     */
    private List<String> getAreaSet(long proId, int index) {
        if (areas == null) {
            areas = new ArrayList<String>();
        }
        else {
            areas.clear();
        }
        if (tDao == null) {
            try {
                tDao = (TerritoriesDaoImpl) DBHelper.getInstance().getDao(Territories.class);
            } catch (SQLException e) {
                mLogger.error("SQLException: " + Utils.getStackTrace(e));
            }
        }
        ArrayList<Territories> localTerritories = (ArrayList<Territories>) tDao
                .getTerritoriesByParentId(proId );
        if (localTerritories != null) {
            for (int i = 0; i < localTerritories.size(); i++) {
                areas.add(localTerritories.get(i).getName());
            }
        }

        return areas;
    }

    private void setDialogClickListner(Dialog dialog) {
        Button confirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        confirm.setOnClickListener(this);
    }

    /**
     * Sets the window's x offset to 0, its y offset to half the display height and its width to
     * full width.
     */
    private void setDialogLocation(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2L);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                // Reports the province and city names at the current wheel positions plus the
                // province index; cities holds at least one entry once loaded, since a province
                // without children contributes its own name.
                if (citySelectListener != null) {
                    citySelectListener.onCitySelected(provinces.get(pWheel.getCurrentItem()),
                            cities.get(cWheel.getCurrentItem()), pWheel.getCurrentItem());
                }
                // With areas enabled, a second callback follows the first; area is "" when the
                // area wheel's position has no entry, e.g. for a province shown as its own city.
                if (isNeedArea && citySelectListener != null) {
                    String area = "";
                    if (areas != null && areas.size() > areaWheel.getCurrentItem()) {
                        area = areas.get(areaWheel.getCurrentItem());
                    }
                    citySelectListener.onAreaSelected(provinces.get(pWheel.getCurrentItem()),
                            cities.get(cWheel.getCurrentItem()), area);
                }
                // Allowing state loss lets confirm dismiss even after the activity has saved its
                // state.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * This form leaves area as set by any earlier call.
     */
    public void show(FragmentActivity activity, String province, String city) {
        this.province = province;
        this.city = city;
        this.activity = activity;
        show();
    }
    
    public void show(FragmentActivity activity, String province, String city, String area) {
        this.province = province;
        this.city = city;
        this.activity = activity;
        this.area = area;
        show();
    }

    public void show(FragmentActivity activity) {
        this.activity = activity;
        show();
    }

    /**
     * Removes any fragment already tagged CityDialog and adds this one in the same transaction, so
     * only one picker is shown; failures, including a null activity, are logged and the dialog is
     * not shown.
     */
    private void show() {
        try {
            FragmentManager fMgr = activity.getSupportFragmentManager();
            FragmentTransaction ft = fMgr.beginTransaction();
            Fragment prev = fMgr.findFragmentByTag("CityDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(this, "CityDialog");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            mLogger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /**
     * 地区选择回调接口
     * 
     */
    public interface OnCitySelected {
        public void onCitySelected(String province, String city, int position);
        
        public void onAreaSelected(String province, String city, String area);
    }

    /**
     * The listener may stay null; confirm then only dismisses.
     */
    public void setOnCitySelectListener(OnCitySelected listener) {
        this.citySelectListener = listener;
    }
    
    /**
     * Must be called before the dialog is created.
     */
    public void setNeedArea(boolean isNeed){
        this.isNeedArea = isNeed;
    }
}
