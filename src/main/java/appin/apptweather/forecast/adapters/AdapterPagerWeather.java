package appin.apptweather.forecast.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import appin.apptweather.forecast.fragments.HomeFragment;
import appin.apptweather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * Home pager pages. With two or more entries the pages run one ahead of the list (page i + 1
 * shows entry i), plus a wrap-around page at each end: page 0 shows the last entry and page
 * size + 1 the first. A single entry is one page without wrap-around.
 */
public class AdapterPagerWeather extends FragmentStatePagerAdapter {
    private ArrayList<Address> arrAddress;
    /**
     * The fragments the pager holds now, by page.
     */
    private SparseArray<HomeFragment> fragments = new SparseArray<>();
    private int primaryPosition = -1;
    /**
     * The page fragment last loaded as the shown page, so each newly shown page loads once.
     */
    private HomeFragment loadedFragment;

    public AdapterPagerWeather(FragmentManager fm, ArrayList<Address> arrAddress) {
        super(fm);
        this.arrAddress = arrAddress;
    }

    public boolean isWrapping() {
        return arrAddress.size() > 1;
    }

    /**
     * Number of list entries, without the wrap-around pages.
     */
    public int getRealCount() {
        return arrAddress.size();
    }

    /**
     * The list index a page shows.
     */
    public int getRealPosition(int position) {
        if (!isWrapping()) {
            return position;
        }
        if (position == 0) {
            return arrAddress.size() - 1;
        }
        if (position == arrAddress.size() + 1) {
            return 0;
        }
        return position - 1;
    }

    public boolean isWrapPage(int position) {
        return isWrapping() && (position == 0 || position == arrAddress.size() + 1);
    }

    @Override
    public int getCount() {
        return isWrapping() ? arrAddress.size() + 2 : arrAddress.size();
    }

    @Override
    public Fragment getItem(int position) {
        int index = getRealPosition(position);
        return HomeFragment.newIntances(arrAddress.get(index), index == 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeFragment fragment = (HomeFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryPosition = position;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The page transaction is committed now, so the shown page has its view if the activity
        // has one; this is where the first page loads once the pager is laid out.
        super.finishUpdate(container);
        loadPage(primaryPosition);
    }

    /**
     * Has the page at this position load its forecast (HomeFragment.reLoadData), once each time it
     * becomes the shown page. Wrap-around pages are left alone: the handler jumps from them to the
     * real page, which loads then. Pages without a view yet load later from finishUpdate.
     */
    public void loadPage(int position) {
        if (position < 0 || position >= getCount() || isWrapPage(position)) {
            return;
        }
        HomeFragment fragment = fragments.get(position);
        if (fragment == null || fragment == loadedFragment || fragment.getView() == null) {
            return;
        }
        loadedFragment = fragment;
        int index = getRealPosition(position);
        fragment.reLoadData(arrAddress.get(index), index == 0);
    }
}
