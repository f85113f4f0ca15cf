package elreno.module.stats.core.domain;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One set of points a stats map draws, all with the same color and marker bitmap. A color of 0
 * means the points are drawn without setting a color.
 */
public class ThingToDraw<T> {
    public List<T> points;
    public int color;
    public Bitmap bitmap;
}
