/*
 * Shows a venue floor-map bitmap that the user can pan with one finger and pinch-zoom with two,
 * and draws point-of-interest pins plus a text balloon for the tapped pin. setVenueMaps picks map
 * 0 and groups its POIs by category. setVenueMap then supplies the bitmap and either restores the
 * matrix saved for that map or fits and centers it. setActiveCategory chooses which category's
 * pins are drawn. Touch handling only queues work, as drag offsets in two stacks and a scale
 * factor in mScaleBy; onDraw applies that pending work to the image matrix, then paints the pins
 * and the balloon. setVenueMaps must run before setVenueMap, which looks up the current map in
 * mMaps.
 */
package elreno.module.venue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.PoiCategoryTypeCode;
import com.melrera.elreno.fan360.enums.PoiSubCategoryTypeCode;
import com.melrera.elreno.fan360.venue.PointOfInterest;
import com.melrera.elreno.fan360.venue.VenueMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONException;

import elreno.OS;
import elreno.module.venue.map.VenueMapImage;
import elreno.util.LocalizedStringUtil;

public class VenueMapView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Sentinel value. It is the initial base image size, and it is the "no previous touch point"
     * marker that onDraw sets after applying a zoom.
     */
    private static final int DUMMY = -255;
    /**
     * Widest balloon text layout in raw pixels; this value is not multiplied by density, unlike
     * the text size and arrow height.
     */
    private static final int MAX_WIDTH = 300;
    private static final int ARROW_HEIGHT = 15;
    /**
     * Raw-pixel padding used both around the balloon text and as extra width for short text lines.
     */
    private static final int BALLOON_PADDING = 15;
    /**
     * Default minimum zoom before fitMapToScreen has run. The maximum zoom is always
     * MAX_SCALE_CONSTANT times the current minimum.
     */
    private static final float MIN_ZOOM_BASE = 0.5f;
    private static final int MAX_SCALE_CONSTANT = 3;
    private static final String TAG = "PinchView";
    /**
     * Zoom bounds enforced by ScaleListener. fitMapToScreen recomputes them, and each map's
     * minimum is saved and restored when maps are switched.
     */
    private float mMinZoom = MIN_ZOOM_BASE;
    private float mMaxZoom = MIN_ZOOM_BASE * MAX_SCALE_CONSTANT;
    /**
     * In ZOOM mode, onDraw applies mScaleBy about the pinch center. DRAG and NONE only affect
     * whether a pending translation triggers a redraw.
     */
    private Mode mMode;
    private ScaleGestureDetector mDetector;
    private List<VenueMap> mMaps;
    private VenueMap mCurrentMap;
    /**
     * Pending scale factor. ScaleListener multiplies into it and fitMapToScreen overwrites it;
     * onDraw applies it to the matrix and resets it to 1.
     */
    private float mScaleBy = 1f;
    /**
     * Factor that converts POI coordinates from map data space into base-image pixels. Both axes
     * get the same VenueMapImage scaleFactor.
     */
    private float mPOIScaleX = 0f;
    private float mPOScaleY = 0f;
    /**
     * Bitmap size at zoom 1. Multiplying it by the matrix scale gives the on-screen size.
     */
    private int mBaseImageHeight = DUMMY;
    private int mBaseImageWidth = DUMMY;
    /**
     * View size. It is captured once, in onGlobalLayout, and stays 0 until then, which is what
     * centerImage and initPoints check for.
     */
    private float mDisplayHeight;
    private float mDisplayWidth;
    /**
     * Last finger position. Each ACTION_MOVE delta is measured from here.
     */
    private int mPreviousTouchX;
    private int mPreviousTouchY;
    /**
     * Size of the first pin bitmap decoded. It is used for every pin's hit rectangle and anchor
     * offset, so pins are assumed to share one size.
     */
    private int mPinHeight = 0;
    private int mPinWidth = 0;
    private int mArrowHeight = 0;
    /**
     * Pivot for the pending scale: the two-finger midpoint while pinching, or the image center
     * when fitting.
     */
    private float mPinchCenterX;
    private float mPinchCenterY;
    private boolean mImageLoaded = false;
    /**
     * Tells onDraw that the queued drag offsets should be applied as a translation.
     */
    private boolean mMove = false;
    /**
     * Set when a second finger lands and cleared only on ACTION_UP. Moves stay in zoom mode after
     * one finger lifts, so a pinch never turns into a pan.
     */
    private boolean mDown = false;
    /**
     * Each entry is the running total of drag movement since the last clear, so the top is the
     * pending offset. Popping reverts only the latest step; for example, moves of +5 then +3 give
     * [5, 8], and a pop leaves 5.
     */
    private Stack<Integer> mTouchChangesX = new Stack<Integer>();
    private Stack<Integer> mTouchChangesY = new Stack<Integer>();
    /**
     * Keyed by the map's index in mMaps. These hold the matrix and minimum zoom a map had when the
     * user switched away from it.
     */
    private SparseArray<Matrix> matrices = new SparseArray<Matrix>();
    private SparseArray<Float> minScales = new SparseArray<Float>();
    private OnLevelChangedListener mLevelListener;

    /**
     * POIs of the current map grouped by category. Tap hit-testing reads this for the active
     * category.
     */
    private HashMap<PoiCategoryTypeCode, List<PointOfInterest>> mCurrentPOIs = new HashMap<PoiCategoryTypeCode, List<PointOfInterest>>();
    /**
     * Active category's POIs grouped by subcategory, each group with its pin bitmap. onDraw draws
     * only these pins.
     */
    private HashMap<PoiSubCategoryTypeCode, VenuePOIList> mCurrentPOIList = new HashMap<PoiSubCategoryTypeCode, VenuePOIList>();

    /**
     * Pairs one subcategory's pin bitmap with its POIs. A null pin means that group's points are
     * skipped when drawing.
     */
    private class VenuePOIList {
        private Bitmap poiPin;
        private List<PointOfInterest> pois;

        public Bitmap getPOIPin() {
            return poiPin;
        }

        public void setPOIPin(Bitmap pin) {
            poiPin = pin;
        }

        public List<PointOfInterest> getPOIs() {
            return pois;
        }

        public void setPOIs(List<PointOfInterest> pois) {
            this.pois = pois;
        }
    }

    /**
     * Sorted set of the categories present on the current map. It is filled by setCurrentPOIs and
     * emptied on every map switch.
     */
    private TreeSet<PoiCategoryTypeCode> mPOICategories = new TreeSet<PoiCategoryTypeCode>();

    private PoiCategoryTypeCode mActivePOICategory;
    private float mDensity;
    /**
     * Balloon text layouts, rebuilt on each draw while a POI is selected.
     */
    private List<StaticLayout> mText;
    private NinePatchDrawable mBalloon;
    private ScaleType mScaleType;

    private OnBackgroundChangedListener mBackgroundListener;
    private OnActiveCategoryChangedListener mCategoryListener;
    private PointOfInterest mClickedPOI;
    /**
     * Run at the start of every touch event, not only on taps.
     */
    private Callable<Void> mCallback;

    public VenueMapView(Context context) {
        this(context, null);
    }

    public VenueMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VenueMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Derives density-scaled sizes, creates the pinch detector, registers for the first layout
     * pass (to learn the view size) and loads the balloon nine-patch.
     */
    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mArrowHeight = (int) (ARROW_HEIGHT * mDensity);

        // The detector is created only on multitouch hardware. Without it mScaleBy never changes
        // from a gesture, so zoom is limited to fitting.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            mDetector = new ScaleGestureDetector(context, new ScaleListener());
        }
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        Bitmap annotationBalloon = BitmapFactory.decodeResource(getResources(), R.drawable.venue_map_popup_background);
        mBalloon = new NinePatchDrawable(annotationBalloon,
                annotationBalloon.getNinePatchChunk(), null, "balloon");
    }

    public void setOnLevelChangedListener(OnLevelChangedListener listener) {
        mLevelListener = listener;
    }

    public void setOnActiveCategoryChangedListener(OnActiveCategoryChangedListener listener) {
        mCategoryListener = listener;
    }

    public void setOnBackgroundChangedListener(OnBackgroundChangedListener listener) {
        mBackgroundListener = listener;
    }

    public boolean isImageLoaded() {
        return mImageLoaded;
    }

    /**
     * Installs the map bitmap for the current map, so setCurrentMap must already have chosen that
     * map. Null input or a null bitmap throws. The view is resized to at least the display size in
     * each axis.
     */
    public void setVenueMap(VenueMapImage map) {
        if (map == null) throw new NullPointerException("VenueMapImage is null.");
        else if (map.bitmap == null) throw new NullPointerException("VenueMapImage's bitmap is null.");

        clearBitmap();

        mImageLoaded = true;

        mBaseImageHeight = map.scaledHeight;
        mBaseImageWidth = map.scaledWidth;

        mPOIScaleX = map.scaleFactor;
        mPOScaleY = map.scaleFactor;

        getLayoutParams().height = (int) Math.max(mBaseImageHeight, mDisplayHeight);
        getLayoutParams().width = (int) Math.max(mBaseImageWidth, mDisplayWidth);

        setImageBitmap(map.bitmap);

        if (mBackgroundListener != null) {
        	// The top-left pixel is taken as the map's background color and reported only when it
        	// is not fully transparent.
        	int colorFound = map.bitmap.getPixel(0, 0);
        	if (colorFound != Color.TRANSPARENT) {
        		mBackgroundListener.onBackgroundChanged(colorFound);
        	}
        }

        // An index of -1, or a map never switched away from, finds no saved matrix. That case
        // starts from the identity matrix and fits the image to the screen.
        int index = mMaps.indexOf(mCurrentMap);
        Matrix found = matrices.get(index);
        if (found != null) {
        	setImageMatrix(found);
            mMinZoom = minScales.get(index);
            mMaxZoom = mMinZoom * MAX_SCALE_CONSTANT;
        } else {
        	setImageMatrix(new Matrix());
        	mMinZoom = MIN_ZOOM_BASE;
	        mMaxZoom = mMinZoom * MAX_SCALE_CONSTANT;
        	centerImage();
        }
    }


    /**
     * Queues a fit-to-screen zoom plus the offsets that move the image center to the view center.
     * It does nothing until the view size is known. Because scaling is pivoted on the image
     * center, the queued offsets still center the image after onDraw scales it.
     */
    private void centerImage() {
		if ((mDisplayHeight != 0) && (mDisplayWidth != 0)) {
			fitMapToScreen();
			// Each center call queues an offset and reports whether it is nonzero. A redraw is
			// requested only when at least one axis needs moving.
			if (centerX()) {
				centerY();
				mMove = true;
				invalidate();
			} else if (centerY()) {
				mMove = true;
				invalidate();
			}
		}
    }

	/**
	 * Picks the largest zoom at which the whole image fits, and makes it the new minimum. Example:
	 * a 1080x1920 view with a 2000x1000 image at zoom 1 gives scales 1.92 and 0.54, so the zoom
	 * becomes 0.54 and the maximum 1.62.
	 */
	private void fitMapToScreen() {
		float scaleHeight = mDisplayHeight / getCurrentImageHeight();
		float scaleWidth = mDisplayWidth / getCurrentImageWidth();
		mScaleBy = Math.min(scaleHeight, scaleWidth);
		mMinZoom = mScaleBy;
		mMaxZoom = mMinZoom * MAX_SCALE_CONSTANT;
		mMode = Mode.ZOOM;
		mPinchCenterX = getCurrentImageCenterX();
		mPinchCenterY = getCurrentImageCenterY();
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Exceptions from the caller's callback are printed and swallowed, so touch handling
        // always continues.
        if (mCallback != null) {
            try {
                mCallback.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Kept so that a new touch-down can force a redraw that hides the balloon which was open
        // before.
        PointOfInterest previousClickedPOI = mClickedPOI;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	// Clearing the selection first means a tap on a pin selects it. A tap anywhere
            	// else closes the balloon.
            	mClickedPOI = null;
                fireOnClickListener(event);
                mMode = Mode.DRAG;
                mPreviousTouchX = (int) event.getX();
                mPreviousTouchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = Mode.ZOOM;
                mMove = false;
                // The second finger cancels any drag offsets not yet applied.
                clearTouchX();
                clearTouchY();
                mDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDown) {
                    mMode = Mode.ZOOM;
                } else {
                    // After onDraw applies a zoom it resets the previous point to DUMMY.
                    // Re-anchoring here makes the first delta after a zoom zero instead of a jump.
                    if ((mPreviousTouchX == DUMMY) || (mPreviousTouchY == DUMMY)) {
                        mPreviousTouchX = (int) event.getX();
                        mPreviousTouchY = (int) event.getY();
                    }
                    // Queue this step's delta, then check where the image would land once all
                    // pending offsets are applied.
                    addTouchX((int) (event.getX() - mPreviousTouchX));
                    addTouchY((int) (event.getY() - mPreviousTouchY));

                    int left = (int) getImageLeft();
                    int top = (int) getImageTop();
                    int mCurrentImageLeft = left + getCurrentChangeX();
                    int mCurrentImageTop = top + getCurrentChangeY();

                    int maxTop;
                    int minTop;
                    int maxLeft;
                    int minLeft;

                    float currentHeight = getCurrentImageHeight();
                    float currentWidth = getCurrentImageWidth();

                    // When the image is taller than the view, its top may range from -(overflow)
                    // to 0 so no gap shows. For example, 3000 over a 1920 view allows -1080..0.
                    // When it is shorter, the image may float anywhere inside the view (0..gap).
                    if (currentHeight > mDisplayHeight) {
                        maxTop = 0;
                        minTop = (int) (0f - (currentHeight - mDisplayHeight));
                    } else {
                        minTop = 0;
                        maxTop = (int) (mDisplayHeight - currentHeight);
                    }

                    if (currentWidth > mDisplayWidth) {
                        maxLeft = 0;
                        minLeft = (int) (0f - (currentWidth - mDisplayWidth));
                    } else {
                        minLeft = 0;
                        maxLeft = (int) (mDisplayWidth - currentWidth);
                    }
                    if (maxTop < 0) {
                        maxTop = 0;
                    }

                    if (maxLeft < 0) {
                        maxLeft = 0;
                    }

                    // Clamp the pending drag so the image stays within the view bounds
                    if ((mCurrentImageLeft < minLeft) || (mCurrentImageTop < minTop) || (mCurrentImageLeft > maxLeft) || (mCurrentImageTop > maxTop)) {

                        // The top would pass its lower bound. If the move heads that way from a
                        // valid position, the pending offset is cut to land exactly on the bound
                        // (top -1000, bound -1080, delta -150 becomes -80). A move heading back
                        // inside is kept. Otherwise this step is dropped, along with the X step
                        // when the motion was mainly vertical.
                        if (mCurrentImageTop < minTop) {
                            if ((getCurrentChangeY() <= 0) && (top >= minTop)) {
                                overwriteTouchY(minTop - top);
                                mPreviousTouchY -= getCurrentChangeY();
                                mPreviousTouchX = (int) event.getX();
                            } else if (getCurrentChangeY() > 0) {
                                mPreviousTouchY = (int) event.getY();
                                mPreviousTouchX = (int) event.getX();
                            } else {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                                if (Math.abs(getCurrentChangeY()) > Math.abs(getCurrentChangeX())) {
                                    removeTouchX();
                                }
                                removeTouchY();
                            }
                        }
                        // Same clamping as above, on the left edge against minLeft.
                        if (mCurrentImageLeft < minLeft) {
                            if ((getCurrentChangeX() <= 0) && (left >= minLeft)) {
                                overwriteTouchX(minLeft - left);
                                mPreviousTouchX -= getCurrentChangeX();
                                mPreviousTouchY = (int) event.getY();
                            } else if (getCurrentChangeX() > 0) {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                            } else {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                                if (Math.abs(getCurrentChangeX()) > Math.abs(getCurrentChangeY())) {
                                    removeTouchY();
                                }
                                removeTouchX();
                            }
                        }
                        // Same clamping against maxTop, for moves pushing the image too far down.
                        if (mCurrentImageTop > maxTop) {
                            if ((getCurrentChangeY() >= 0) && (top <= maxTop)) {
                                overwriteTouchY(maxTop - top);
                                mPreviousTouchY -= getCurrentChangeY();
                                mPreviousTouchX = (int) event.getX();
                            } else if (getCurrentChangeY() < 0) {
                                mPreviousTouchY = (int) event.getY();
                                mPreviousTouchX = (int) event.getX();
                            } else {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                                if (Math.abs(getCurrentChangeY()) > Math.abs(getCurrentChangeX())) {
                                    removeTouchX();
                                }
                                removeTouchY();
                            }
                        }
                        // Same clamping against maxLeft, for moves pushing the image too far
                        // right.
                        if (mCurrentImageLeft > maxLeft) {
                            if ((getCurrentChangeX() >= 0) && (left <= maxLeft)) {
                                overwriteTouchX(maxLeft - left);
                                mPreviousTouchX -= getCurrentChangeX();
                                mPreviousTouchY = (int) event.getY();
                            } else if (getCurrentChangeX() < 0) {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                            } else {
                                mPreviousTouchX = (int) event.getX();
                                mPreviousTouchY = (int) event.getY();
                                if (Math.abs(getCurrentChangeX()) > Math.abs(getCurrentChangeY())) {
                                    removeTouchY();
                                }
                                removeTouchX();
                            }
                        }
                        mMove = false;
                        // If clamping left nothing to apply, the switch is exited with mMove
                        // false, so no redraw is requested.
                        if ((getCurrentChangeX() == 0) && (getCurrentChangeY() == 0)) {
                            break;
                        }
                    } else {
                        mPreviousTouchX = (int) event.getX();
                        mPreviousTouchY = (int) event.getY();
                    }

                    mMove = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mMode = Mode.DRAG;
                break;
            case MotionEvent.ACTION_UP:
                mMode = Mode.NONE;
                clearTouchX();
                clearTouchY();
                mDown = false;
                break;
            default:
                break;
        }

        // All multi-pointer events go to the scale detector. The pinch pivot is the midpoint of
        // the first two pointers.
        if (event.getPointerCount() > 1) {
            if (mDetector != null) {
                mDetector.onTouchEvent(event);
            }
            mPinchCenterX = (event.getX(0) + event.getX(1)) / 2f;
            mPinchCenterY = (event.getY(0) + event.getY(1)) / 2f;
        }

        if (((previousClickedPOI != null) && (event.getAction() == MotionEvent.ACTION_DOWN))
                || (((mMode == Mode.DRAG) && mMove)
                        && ((getCurrentChangeX() != 0) || (getCurrentChangeY() != 0)))) {
            invalidate();
        }

        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    private void clearTouchY() {
        mTouchChangesY.clear();
    }

    private void clearTouchX() {
        mTouchChangesX.clear();
    }

    private void overwriteTouchX(int value) {
        clearTouchX();
        addTouchX(value);
    }

    private void overwriteTouchY(int value) {
        clearTouchY();
        addTouchY(value);
    }

    /**
     * Pending offset on Y: the top running total, or 0 when no movement is queued.
     */
    private int getCurrentChangeY() {
        int ret = 0;
        try {
            int previous = mTouchChangesY.peek();
            ret = previous;
        } catch (EmptyStackException e) {

        }
        return ret;
    }

    private int getCurrentChangeX() {
        int ret = 0;
        try {
            int previous = mTouchChangesX.peek();
            ret = previous;
        } catch (EmptyStackException e) {

        }
        return ret;
    }

    /**
     * Pushes the new running total rather than the raw delta, which lets removeTouchY undo exactly
     * one step.
     */
    private void addTouchY(int y) {
        try {
            int previous = mTouchChangesY.peek() + y;
            mTouchChangesY.push(previous);
        } catch (EmptyStackException e) {
            mTouchChangesY.push(y);
        }
    }

    private void addTouchX(int x) {
        try {
            int previous = mTouchChangesX.peek() + x;
            mTouchChangesX.push(previous);
        } catch (EmptyStackException e) {
            mTouchChangesX.push(x);
        }
    }

    /**
     * Popping an empty stack is ignored, so undo on nothing is a no-op.
     */
    private void removeTouchY() {
        try {
            mTouchChangesY.pop();
        } catch (EmptyStackException e) {

        }
    }

    private void removeTouchX() {
        try {
            mTouchChangesX.pop();
        } catch (EmptyStackException e) {

        }
    }

    /**
     * Reads the X scale only; the matrix is only ever scaled uniformly here, so it stands for both
     * axes.
     */
    private float getZoomScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private float getImageTop() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    private float getImageLeft() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * Hit-tests only the active category's pins. Because ACTION_DOWN has already cleared
     * mClickedPOI, the deselect branch runs only when the same POI matches twice in one pass.
     * Otherwise the last overlapping pin in list order ends up selected.
     */
    private void fireOnClickListener(MotionEvent event) {
        List<PointOfInterest> pois = mCurrentPOIs.get(mActivePOICategory);
        if (pois != null) {
        	Rect rect;
            for (PointOfInterest poi : pois) {
            	rect = getCurrentRect(poi);
            	if ((rect != null) && rect.contains((int) event.getX(), (int) event.getY())) {
                    if (poi.equals(mClickedPOI)) {
                        mClickedPOI = null;
                    } else {
                        mClickedPOI = poi;
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * Pin bounds in view coordinates, anchored so the pin's bottom-center sits on the POI. While
     * no pin has been decoded the size is 0 and the rectangle is empty.
     */
    private Rect getCurrentRect(PointOfInterest point) {
        int left = convertXToCanvasCoords(point.x);
        int top = convertYToCanvasCoords(point.y);
        return new Rect(left, top, left + mPinWidth, top + mPinHeight);
    }

    private float getCurrentImageWidth() {
        return mBaseImageWidth * getZoomScale();
    }

    private float getCurrentImageHeight() {
        return mBaseImageHeight * getZoomScale();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (!isImageLoaded()) {
            super.onDraw(canvas);
        } else {
            // Works on a copy of the matrix: pending zoom is applied first, then pending drag, and
            // the result is set back before the bitmap is drawn.
            Matrix currentMatrix = new Matrix(getImageMatrix());
            float[] matrixVals = new float[9];
            currentMatrix.getValues(matrixVals);

            // Read before the zoom branch clears the stacks, so offsets queued by centerImage are
            // still applied after the fit scale.
            float deltaX = getCurrentChangeX();
            float deltaY = getCurrentChangeY();

            // The mode stays ZOOM after this, but mScaleBy is reset to 1, so later draws rescale
            // only by whatever new pinch factor arrives.
            if (mMode == Mode.ZOOM) {
                currentMatrix.postScale(mScaleBy, mScaleBy, mPinchCenterX, mPinchCenterY);
                currentMatrix.getValues(matrixVals);
                clearTouchX();
                clearTouchY();
                mPreviousTouchX = DUMMY;
                mPreviousTouchY = DUMMY;
                mScaleBy = 1;
            }

            if ((mMove) && ((deltaX != 0) || (deltaY != 0))) {
                currentMatrix.postTranslate(deltaX, deltaY);
                clearTouchX();
                clearTouchY();
            }

            mMove = false;

            setImageMatrix(currentMatrix);
            super.onDraw(canvas);

            for (VenuePOIList list : mCurrentPOIList.values()) {
                for (PointOfInterest point : list.getPOIs()) {
                    if (list.getPOIPin() != null) {
                        canvas.drawBitmap(list.getPOIPin(),
                        		convertXToCanvasCoords(point.x),
                                convertYToCanvasCoords(point.y), null);
                	}
                }
            }

            // A balloon is shown only when the selected POI belongs to the active category. It is
            // rebuilt from the localized name and optional description on every draw.
            if ((mClickedPOI != null) && (mActivePOICategory != null) && (mActivePOICategory == mClickedPOI.categoryCode.key)) {
                mText = new ArrayList<StaticLayout>();

                createStaticLayout(LocalizedStringUtil.getString(mClickedPOI.name), TextType.NAME, mText);
                if (mClickedPOI.description != null) {
                    createStaticLayout(LocalizedStringUtil.getString(mClickedPOI.description), TextType.DESCRIPTION, mText);
                }

                Rect currentRect = getCurrentRect(mClickedPOI);

                Vertical vert = calculateBalloonSpacing(currentRect);
                int longestLine = getTotalTextWidth(mText);
                Horizontal horiz = calculateBalloonAlignment(currentRect, longestLine);
                Point textStart = calculateTextPosition(currentRect, vert, horiz, longestLine);
                Rect balloonRect = calculateBalloonPosition(textStart, vert, longestLine);

                // A balloon lying entirely outside the view is skipped. One that is partly visible
                // is still drawn.
                if (!balloonIsOffScreen(balloonRect)) {
                    canvas.save();
                    mBalloon.setBounds(balloonRect);

                    mBalloon.draw(canvas);
                    canvas.save();
                    canvas.translate(textStart.x, textStart.y);
                    // Each line is shifted left by half its own width so it centers on
                    // textStart.x, then the canvas moves down by its height for the next line.
                    for (StaticLayout textLayout : mText) {
                        int offset = textLayout.getWidth() / 2;
                        canvas.translate(offset * -1, 0);
                        textLayout.draw(canvas);
                        canvas.translate(0, textLayout.getHeight());
                        canvas.translate(offset, 0);
                    }
                    canvas.restore();
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Queues the X offset that moves the image's center to the view's horizontal center, replacing
     * any pending X offset. Returns whether that offset is nonzero.
     */
    private boolean centerX() {
        int centerXWanted = (int) (mDisplayWidth / 2f);
        overwriteTouchX((int) (centerXWanted - getCurrentImageCenterX()));
        return (getCurrentChangeX() != 0);
    }

    /**
     * Same as centerX, for the vertical axis.
     */
    private boolean centerY() {
        int centerYWanted = (int) (mDisplayHeight / 2f);
        overwriteTouchY((int) (centerYWanted - getCurrentImageCenterY()));
        return (getCurrentChangeY() != 0);
    }

    private boolean balloonIsOffScreen(Rect balloonRect) {
        return ((balloonRect.right <= 0) || (balloonRect.left >= mDisplayWidth) ||
                (balloonRect.bottom <= 0) || (balloonRect.top >= mDisplayHeight));
    }

    private Horizontal calculateBalloonAlignment(Rect poiRect, int widthOfText) {
        return Horizontal.CENTER;
    }

    /**
     * Width of the widest layout, or 0 for an empty collection.
     */
    private int getTotalTextWidth(Collection<StaticLayout> text) {
        int maxWidth = 0;
        for (StaticLayout str : text) {
            if (str.getWidth() > maxWidth) {
                maxWidth = str.getWidth();
            }
        }
        return maxWidth;
    }

    private Vertical calculateBalloonSpacing(Rect rect) {
        return Vertical.TOP;
    }

    private int getTotalTextHeight() {
        int height = 0;
        for (StaticLayout str : mText) {
            height += str.getHeight();
        }
        return height;
    }

    /**
     * Surrounds the text with padding and reserves arrow space on the pin side. Example: text
     * start (500,300), width 200, text height 60 and arrow 30 give left 385, right 615, top 285,
     * bottom 405. With TOP spacing the bottom lands exactly on the pin's top.
     */
    private Rect calculateBalloonPosition(Point textStart, Vertical vertical,
            int widthOfText) {
        int left = textStart.x - BALLOON_PADDING - (widthOfText / 2);
        int right = textStart.x + BALLOON_PADDING + (widthOfText / 2);
        int top, bottom;

        if (vertical == Vertical.BOTTOM) {
            top = textStart.y - BALLOON_PADDING - mArrowHeight;
            bottom = textStart.y + getTotalTextHeight() + BALLOON_PADDING;
        } else {
            top = textStart.y - BALLOON_PADDING;
            bottom = textStart.y + getTotalTextHeight() + BALLOON_PADDING
                    + mArrowHeight;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Null or empty text adds nothing. Text narrower than MAX_WIDTH gets its measured width plus
     * padding; longer text is wrapped at MAX_WIDTH. The passed collection is returned.
     */
    private Collection<StaticLayout> createStaticLayout(String balloonText, TextType type, Collection<StaticLayout> absMgr) {
    	if ((balloonText != null) && (balloonText.length() > 0)) {
    		TextPaint paint = new TextPaint();
    		paint.setAntiAlias(true);
    		paint.setSubpixelText(true);
    		paint.setColor(Color.WHITE);

    		switch (type) {
    		case NAME:
    			paint.setTextSize(14 * mDensity);
    			break;
    		case DESCRIPTION:
    			paint.setTextSize(10 * mDensity);
    			break;
    		}

    		int currentWidth = 0;
    		int sum = (int) paint.measureText(balloonText);
    		if (sum < MAX_WIDTH) {
    			currentWidth = sum + BALLOON_PADDING;
    		} else {
    			currentWidth = MAX_WIDTH;
    		}

    		StaticLayout layout = new StaticLayout(balloonText, paint, currentWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
    		absMgr.add(layout);
    	}

        return absMgr;
    }

    /**
     * With TOP spacing the text block ends arrow-plus-padding above the pin. With CENTER alignment
     * it is horizontally centered on the pin, since onDraw centers each line on this x.
     */
    private Point calculateTextPosition(Rect currentRect, Vertical vertical,
            Horizontal horizontal, int widthOfText) {
        Point coord = new Point();
        int center = currentRect.centerX();
        if (vertical == Vertical.TOP) {
            coord.y = currentRect.top - getTotalTextHeight() - BALLOON_PADDING - mArrowHeight;
        } else {
            coord.y = currentRect.bottom + BALLOON_PADDING + mArrowHeight;
        }

        int right, left;
        right = center + widthOfText / 2;
        left = center - widthOfText / 2;
        coord.x = left;
        if (horizontal == Horizontal.LEFT) {
            int halfDiff = Math.abs(right - left) / 2;
            int newCount = convertXToCanvasCoords(getRightScreenFromCenterPoint()) + BALLOON_PADDING;
            if ((newCount <= right) && (right < newCount + halfDiff + BALLOON_PADDING)) {
                coord.x = newCount - widthOfText / 2 - BALLOON_PADDING;
            }
        } else if (horizontal == Horizontal.RIGHT) {
            int halfDiff = Math.abs(right - left) / 2;
            int newCount = convertXToCanvasCoords(getLeftScreenFromCenterPoint()) + BALLOON_PADDING;
            if ((left <= newCount) && (left > newCount - halfDiff - BALLOON_PADDING)) {
                coord.x = widthOfText / 2 + newCount + BALLOON_PADDING;
            }
        } else {
            coord.x = currentRect.centerX();
        }
        return coord;
    }

    /**
     * Returns null for a null or unlisted subcategory, and those points are then not drawn. A
     * bitmap is decoded on each call. The first one decoded fixes mPinWidth and mPinHeight for all
     * pins.
     */
    private Bitmap getPinForPOISubCategory(PoiSubCategoryTypeCode cat) {
        Bitmap pin = null;
        if (cat != null) {
            int imageResource = 0;
            switch (cat) {
            case ESCALATOR:
                imageResource = R.drawable.venue_map_escalator_pin;
                break;
            case ELEVATOR:
                imageResource = R.drawable.venue_map_elevator_pin;
                break;
            case STAIRS:
                imageResource = R.drawable.venue_map_stairs_pin;
                break;
            case MENS_RESTROOM:
                imageResource = R.drawable.venue_map_mens_restroom_pin;
                break;
            case WOMENS_RESTROOM:
                imageResource = R.drawable.venue_map_womens_restroom_pin;
                break;
            case FAMILY_RESTROOM:
                imageResource = R.drawable.venue_map_family_restroom_pin;
                break;
            case FOOD:
                imageResource = R.drawable.venue_map_dining_pin;
                break;
            case CONCESSION:
                imageResource = R.drawable.venue_map_concessions_pin;
                break;
            case LIQUOR:
                imageResource = R.drawable.venue_map_liquor_pin;
                break;
            case HANDICAP:
                imageResource = R.drawable.venue_map_handicap_pin;
                break;
            case FIRST_AID:
                imageResource = R.drawable.venue_map_first_aid_pin;
                break;
            case INFO:
                imageResource = R.drawable.venue_map_information_pin;
                break;
            case SECURITY:
                imageResource = R.drawable.venue_map_security_pin;
                break;
            case ATM:
                imageResource = R.drawable.venue_map_atm_pin;
                break;
            case SHOPPING:
                imageResource = R.drawable.venue_map_shopping_pin;
                break;
            default:
                break;
            }
            if (imageResource != 0) {
                pin = BitmapFactory.decodeResource(getResources(), imageResource);
                if (mPinHeight == 0) {
                    mPinHeight = pin.getHeight();
                }
                if (mPinWidth == 0) {
                    mPinWidth = pin.getWidth();
                }
            }
        }
        return pin;
    }

    /**
     * Map data x to view x: scale into base-image pixels, apply zoom and pan, then shift left by
     * half a pin. Example: x=400, factor 0.5, zoom 2, left -100, pin 40 gives 280.
     */
    private int convertXToCanvasCoords(int value) {
        return (int) ((getZoomScale() * mPOIScaleX * value) + getImageLeft()) - (mPinWidth / 2);
    }

    /**
     * Shifts up by the full pin height, so the pin's bottom edge sits on the point.
     */
    private int convertYToCanvasCoords(int value) {
        return (int) ((getZoomScale() * mPOScaleY * value) + getImageTop()) - mPinHeight;
    }

    private void initPoints() {
        if ((mDisplayWidth > 0) && (mDisplayHeight > 0)) {
            centerImage();
        }
    }

    /**
     * Image center minus half the view width.
     */
    private int getLeftScreenFromCenterPoint() {
        return (int) (getCurrentImageCenterX() - mDisplayWidth / 2);
    }

    private int getRightScreenFromCenterPoint() {
        return (int) (getCurrentImageCenterX() + mDisplayWidth / 2);
    }

    private float getCurrentImageCenterX() {
        return getImageCenterX() + getImageLeft();
    }

    /**
     * The width is truncated to int before halving, so the center is whole pixels (1081 gives
     * 540).
     */
    private float getImageCenterX() {
        int currentWidth = (int) (mBaseImageWidth * getZoomScale());
        return currentWidth / 2;
    }

    private float getCurrentImageCenterY() {
        return getImageCenterY() + getImageTop();
    }

    private float getImageCenterY() {
        int currentHeight = (int) (mBaseImageHeight * getZoomScale());
        return currentHeight / 2;
    }

    /**
     * Rebuilds the category grouping for a new map and registers each newly seen category. It does
     * not remove old categories; setCurrentMap clears that set beforehand.
     */
    private void setCurrentPOIs(List<PointOfInterest> pointOfInterests) {
    	mCurrentPOIs.clear();
    	if (pointOfInterests == null) {
    		invalidate();
    	} else {
    		List<PointOfInterest> categoryTypeCodePOIs;
    		PoiCategoryTypeCode category;
    		for (PointOfInterest poi : pointOfInterests) {
    			category = poi.categoryCode.key;
    			categoryTypeCodePOIs = mCurrentPOIs.get(category);
    			if (categoryTypeCodePOIs == null) {
    				categoryTypeCodePOIs = new ArrayList<PointOfInterest>();
    				mCurrentPOIs.put(category, categoryTypeCodePOIs);
    				addPOICategory(category);
    			}
    			categoryTypeCodePOIs.add(poi);
    		}
    		invalidate();
    	}
    }

    private void addPOICategory(PoiCategoryTypeCode category) {
        mPOICategories.add(category);
    }

    /**
     * Only requests a redraw.
     */
    public void initializeData() throws JSONException {
        invalidate();
    }

    /**
     * Notifies the listener even for null. Then rebuilds the subcategory groups and their pins
     * from the current map's POIs; a null or absent category leaves no pins to draw.
     */
    public void setActiveCategory(PoiCategoryTypeCode category) {
        mActivePOICategory = category;
        if (mCategoryListener != null) {
            mCategoryListener.onActiveCategoryChanged(mActivePOICategory);
        }
        mCurrentPOIList.clear();
        if (category != null) {
            List<PointOfInterest> points = mCurrentPOIs.get(category);
            if (points != null) {
                for (PointOfInterest point : points) {
                    if (mCurrentPOIList.containsKey(point.subCategoryCode.key)) {
                        mCurrentPOIList.get(point.subCategoryCode.key).getPOIs().add(point);
                    } else {
                        VenuePOIList list = new VenuePOIList();
                        list.setPOIs(new ArrayList<PointOfInterest>());
                        list.getPOIs().add(point);
                        list.setPOIPin(getPinForPOISubCategory(point.subCategoryCode.key));
                        mCurrentPOIList.put(point.subCategoryCode.key, list);
                    }
                }
            }
        }
        postInvalidate();
    }

    /**
     * A null list is ignored. Otherwise map 0 is selected as the initial one, which does not fire
     * the level listener; the list must hold at least one map.
     */
    public void setVenueMaps(List<VenueMap> venueMaps) {
        if (venueMaps != null) {
            mMaps = venueMaps;
            setCurrentMap(0, true);
        }
    }

    /**
     * Returns the live set, so it changes when the map changes.
     */
    public TreeSet<PoiCategoryTypeCode> getCurrentCategories() {
        return mPOICategories;
    }

    /**
     * Returns null for a category that has no POIs on the current map.
     */
    public Collection<PointOfInterest> getPoIsByCategory(PoiCategoryTypeCode category) {
        return mCurrentPOIs.get(category);
    }

    public void setCurrentMap(int index) {
        setCurrentMap(index, false);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float expectedZoom;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleBy *= detector.getScaleFactor();
            expectedZoom = getZoomScale() * mScaleBy;
            if (expectedZoom > mMaxZoom) {
                // set to max
                mScaleBy = mMaxZoom / getZoomScale();
            } else if (expectedZoom < mMinZoom) {
                // set to min
                mScaleBy = mMinZoom / getZoomScale();
            }
            invalidate();
            return true;
        }
    }

    /**
     * On a switch to a different map with an image loaded, the old map's matrix and minimum zoom
     * are saved under its index. The view then counts as unloaded and only draws as a plain
     * ImageView until setVenueMap supplies the new bitmap.
     */
    private void setCurrentMap(int index, boolean init) {
        if (mCurrentMap != null && (index != mMaps.indexOf(mCurrentMap)) && mImageLoaded) {
            int previousIndex = mMaps.indexOf(mCurrentMap);
            Matrix matrix = new Matrix(getImageMatrix());
            matrices.put(previousIndex, matrix);
            minScales.put(previousIndex, mMinZoom);
        }
        mImageLoaded = false;

        VenueMap map = mMaps.get(index);

        // A null entry changes nothing beyond marking the image unloaded.
        if (map != null) {

            mPOICategories.clear();
            mMode = Mode.NONE;
            clearTouchX();
            clearTouchY();

            mCurrentMap = map;

            setCurrentPOIs(map.pointOfInterests);

            if (!init && (mLevelListener != null)) {
                mLevelListener.onLevelChanged(mCurrentMap);
            }

            postInvalidate();
        }
    }

    /**
     * Drops the bitmap and marks the image unloaded, so onDraw skips the map pins and balloon.
     */
    public void clearBitmap() {
        if (mScaleType != null) {
            super.setScaleType(mScaleType);
        }
        mImageLoaded = false;
        super.setImageBitmap(null);
    }

    private enum Mode {
        NONE, DRAG, ZOOM
    }

    private enum Vertical {
        TOP, BOTTOM
    }

    private enum Horizontal {
        CENTER, LEFT, RIGHT
    }

    private enum TextType {
        NAME, DESCRIPTION
    }

    public interface OnLevelChangedListener {
        public void onLevelChanged(VenueMap map);
    }

    public interface OnActiveCategoryChangedListener {
        public void onActiveCategoryChanged(PoiCategoryTypeCode category);
    }

    /**
     * Receives the top-left pixel color of each newly set map bitmap, when it is not transparent.
     */
    public interface OnBackgroundChangedListener {
        public void onBackgroundChanged(int color);
    }

    /**
     * Replaces any earlier callback. It runs on every touch event, including moves and pinches.
     */
    public void addSingleTouchListener(Callable<Void> callback) {
        mCallback = callback;
    }

    public void removeSingleTouchListener() {
        mCallback = null;
    }

    public VenueMap getCurrentMap() {
        return mCurrentMap;
    }

    @Override
    @SuppressLint("NewApi")
	public void onGlobalLayout() {
        if ((getHeight() > 0) && (getWidth() > 0)) {
            mDisplayHeight = getHeight();
            mDisplayWidth = getWidth();
            initPoints();
            if (OS.hasJellyBeanLevel16()) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}
