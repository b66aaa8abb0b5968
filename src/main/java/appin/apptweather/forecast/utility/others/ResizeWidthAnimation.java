/*
 * Animates a view's layout width from its width at construction to a target width. Each frame it
 * rewrites the layout params and requests layout.
 */
package appin.apptweather.forecast.utility.others;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {

    private final int mStartWidth;
    private final int mWidth;
    private final View mView;

    public ResizeWidthAnimation(View v, int width) {
        this.mView = v;
        this.mWidth = width;
        // The start width is captured in the constructor, so a view not yet laid out starts from
        // 0.
        mStartWidth = v.getWidth();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // Shrinking also works: going from 80 to 20 at interpolatedTime 0.25 gives 80 + (int)(-60
        // * 0.25) = 65.
        lp.width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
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
