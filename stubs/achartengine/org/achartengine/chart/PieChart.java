// Stand-in for achartengine's PieChart, written for this project (the library is not served here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * A pie: slices clockwise from three o'clock, labels outside the pie, a legend in the bottom fifth.
 */
public class PieChart extends AbstractChart {

    private final CategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    /**
     * Creates a pie chart.
     * @param dataset the slices
     * @param renderer one renderer per slice and the common settings
     */
    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int width, int height, Paint paint) {
        RectF pie = getPieBounds(width, height);
        float radius = pie.width() / 2;
        double total = getTotal();
        float start = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(mRenderer.getLabelsTextSize());
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            float sweep = (float) (mDataset.getValue(i) / total * 360);
            paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(pie, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(mRenderer.getLabelsColor());
            paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(mDataset.getCategory(i), pie.centerX() + (float) Math.cos(mid) * radius * 1.1f,
                    pie.centerY() + (float) Math.sin(mid) * radius * 1.1f, paint);
            start += sweep;
        }

        int[] margins = mRenderer.getMargins();
        float size = mRenderer.getLegendTextSize();
        float x = margins[1];
        float y = height - margins[2] - height / 5f + size;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            float itemWidth = 15 + paint.measureText(mDataset.getCategory(i));
            if (x > margins[1] && x + itemWidth > width - margins[3]) {
                x = margins[1];
                y += size * 1.5f;
            }
            SimpleSeriesRenderer renderer = mRenderer.getSeriesRendererAt(i);
            paint.setColor(renderer.getColor());
            drawLegendShape(canvas, renderer, x, y, i, paint);
            canvas.drawText(mDataset.getCategory(i), x + 15, y, paint);
            x += itemWidth + 15;
        }
    }

    /**
     * Draws the legend marker of a slice left of its legend text.
     * @param canvas the canvas
     * @param renderer the slice renderer
     * @param x the left of the marker
     * @param y the text baseline
     * @param seriesIndex the slice index
     * @param paint the paint, already in the slice colour
     */
    public void drawLegendShape(
            Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
        canvas.drawRect(x, y - 10, x + 10, y, paint);
    }

    /**
     * Returns the slice under the point, or null when clicks are disabled or the point is off the
     * pie. A NaN point (no touch yet) gives null.
     */
    @Override
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height) {
        RectF pie = getPieBounds(width, height);
        float dx = x - pie.centerX();
        float dy = y - pie.centerY();
        if (!mRenderer.isClickEnabled() || !(Math.hypot(dx, dy) <= pie.width() / 2)) {
            return null;
        }
        // y grows downwards, so atan2 counts clockwise like drawArc.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        double total = getTotal();
        double end = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            end += mDataset.getValue(i) / total * 360;
            if (angle < end) {
                return new SeriesSelection(i);
            }
        }
        return null;
    }

    /**
     * The pie square: centred in the area inside the margins above the legend, with a radius of
     * 0.35 of the smaller side so the labels fit around it.
     */
    private RectF getPieBounds(int width, int height) {
        int[] margins = mRenderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2] - height / 5f;
        float radius = Math.max(0, Math.min(right - left, bottom - top) * 0.35f);
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private double getTotal() {
        double total = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            total += mDataset.getValue(i);
        }
        return total;
    }
}
