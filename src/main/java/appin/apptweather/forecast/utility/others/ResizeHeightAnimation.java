/*
 * Animates a view's layout height from its height at construction to a target height. Each frame
 * it rewrites the layout params and requests layout.
 */
package appin.apptweather.forecast.utility.others;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {

    private final int mStartHeight;
    private final int mHeight;
    private final View mView;

    public ResizeHeightAnimation(View v, int height) {
        this.mView = v;
        this.mHeight = height;
        // The start height is captured in the constructor, so a view not yet laid out starts from
        // 0.
        mStartHeight = v.getHeight();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // Linear interpolation: going from 100 to 300 at interpolatedTime 0.5 gives 100 +
        // (int)(200 * 0.5) = 200.
        lp.height = mStartHeight + (int) ((mHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
