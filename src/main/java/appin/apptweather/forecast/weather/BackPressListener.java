package appin.apptweather.forecast.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Hands a back press to the fragment's own child back stack.
 */
public class BackPressListener implements OnBackPressListener {
    private final Fragment fragment;

    public BackPressListener(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pops the child back stack and returns true; false when it is empty.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager childManager = fragment.getChildFragmentManager();
        if (childManager.getBackStackEntryCount() > 0) {
            childManager.popBackStack();
            return true;
        }
        return false;
    }
}
