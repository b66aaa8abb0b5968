/*
 * Call setViewPager first: without a pager there are no dots and the view measures room for one.
 * The dot count and the current dot are read from the adapter on every measure and draw. Only
 * onPageSelected asks for a redraw.
 */
package appin.apptweather.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import appin.apptweather.forecast.adapters.AdapterPagerWeather;

/**
 * A row of dots under a ViewPager, one per page, the current one filled. For the home pager the
 * wrap-around pages are not counted, so each address has one dot. It listens to the pager itself
 * and passes every page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Radius in pixels; the constructor sets 5 dp, e.g. 15 px at density 3.
     */
    private float radius;
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 5 * context.getResources().getDisplayMetrics().density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.WHITE);
        // Stroke is a third of the radius, e.g. 5 px for a 15 px radius, and setRadius keeps that
        // ratio.
        paintStroke.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // A new adapter may change the dot count, so both size and drawing are refreshed.
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        paintStroke.setStrokeWidth(radius / 3);
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof AdapterPagerWeather) {
            // The wrap-around pages are left out, so three addresses on five pager pages give
            // three dots.
            return ((AdapterPagerWeather) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    private int getCurrentDot() {
        PagerAdapter adapter = viewPager.getAdapter();
        int current = viewPager.getCurrentItem();
        if (adapter instanceof AdapterPagerWeather) {
            return ((AdapterPagerWeather) adapter).getRealPosition(current);
        }
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = Math.max(getDotCount(), 1);
        // Each dot and each gap is 2 * radius, plus 2 px slack; 3 dots of radius 15 give 90 + 60 +
        // 2 = 152 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + (count - 1) * radius * 2 + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        // A single page needs no indicator, so nothing is drawn for 0 or 1 dots.
        if (count <= 1) {
            return;
        }
        int current = getCurrentDot();
        // Dots are 2 * radius wide with 2 * radius between them, centred in the view.
        float rowWidth = count * radius * 2 + (count - 1) * radius * 2;
        // x starts at the first dot's centre; with width 200, a row of 150 and radius 15 it is 25
        // + 15 = 40.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Drawn at 80 % of the radius, so even with the stroke (0.8r + r/6) the circle stays
            // inside its slot.
            canvas.drawCircle(x, y, radius * 0.8f, i == current ? paintFill : paintStroke);
            // Each next centre is one dot plus one gap further on, 4 * radius, e.g. 40, 100, 160
            // for radius 15.
            x += radius * 4;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so the filled dot follows the new page; the forwarded listener still gets the
        // raw pager index.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
