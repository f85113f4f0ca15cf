/*
 * Holds one group of points together with a type key and an integer color, all plain settable
 * fields with no checks, so points stay null until set.
 */
package elreno.module.stats.core.domain;

import java.util.List;

/**
 * A very simple wrapper class for the touch data bucketing classes
 *
 */
public class BucketedTouchWrapper<T, S> {

    private S        type;
    private List<T>  points;
    private int      color;

    public S getType() {
        return type;
    }

    public void setType(S type) {
        this.type = type;
    }

    public List<T> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show through getPoints.
     */
    public void setPoints(List<T> points) {
        this.points = points;
    }
}
