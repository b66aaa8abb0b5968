package appin.apptweather.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import appin.apptweather.forecast.adapters.AdapterPagerWeather;
import appin.apptweather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * Page events of the home pager: the selected page loads its forecast, and a wrap-around page is
 * swapped for the real page it mirrors once the pager settles on it.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    /**
     * ViewPager's longest settle animation; a selection still settling after this is jumped anyway.
     */
    private static final long MAX_SETTLE_MS = 600;

    private ViewPager viewPager;
    private AdapterPagerWeather adapter;
    private ArrayList<Address> arrAddress;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private Runnable jumpRunnable = new JumpRunnable();

    public CircularViewPagerHandler(ViewPager viewPager, AdapterPagerWeather adapter, ArrayList<Address> arrAddress) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.arrAddress = arrAddress;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter.isWrapPage(position)) {
            // Selected without animation (setCurrentItem(x, false)) the jump runs on the next
            // loop; otherwise when the scroll settles, with a timed fallback.
            viewPager.removeCallbacks(jumpRunnable);
            viewPager.postDelayed(jumpRunnable, scrollState == ViewPager.SCROLL_STATE_IDLE ? 0 : MAX_SETTLE_MS);
        } else {
            adapter.loadPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            jumpToRealPage();
        }
    }

    private void jumpToRealPage() {
        // Only act while this handler's adapter is the one shown; a rebuilt pager has a new one.
        if (viewPager.getAdapter() != adapter) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (adapter.isWrapPage(current)) {
            viewPager.removeCallbacks(jumpRunnable);
            // Page 0 mirrors the last entry (page size), page size + 1 the first (page 1).
            viewPager.setCurrentItem(current == 0 ? arrAddress.size() : 1, false);
        }
    }

    class JumpRunnable implements Runnable {
        @Override
        public void run() {
            jumpToRealPage();
        }
    }
}
