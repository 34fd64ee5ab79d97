/*
 * An ImageView that draws a movable, resizable crop rectangle over its bitmap and cuts that region
 * out on request. setBitmap supplies the image and size limits, and the first onDraw after a
 * change flagged by needsRefresh runs layoutCropRect to derive imageBounds and the starting
 * cropRect; every draw then shades the area outside the crop and outlines it with four corner
 * handles. onTouchEvent decides on the down event between the interior, which moves the whole rect
 * inside imageBounds, and a corner handle, which resizes along that corner's diagonal. rotate
 * turns the bitmap by 90 degrees and getCroppedBitmap maps cropRect back to bitmap pixels.
 */
package com.fc.zhuanke.ui.aty.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.utils.AppHelper;

public class Crop_Canvas extends ImageView {

	/**
	 * Latest bitmap shown; rotate replaces it with its turned copy, so each turn builds on the
	 * previous one.
	 */
	private Bitmap sourceBitmap = null;
    /**
     * The bitmap crops are cut from; after setBitmap or rotate it is the same object as
     * sourceBitmap.
     */
    private Bitmap bitmap = null;
    /**
     * Pixel size of the current bitmap with its origin at 0,0; layoutCropRect takes it as
     * imageBounds and getCroppedBitmap replaces it with the cut region.
     */
    private RectF imageRect = null;
    /**
     * Area the crop rect must stay inside; an empty rect until the first layoutCropRect.
     */
    private RectF imageBounds = null;
    private RectF cropRect = null;
    private Paint borderPaint = null;
    private Matrix imageMatrix = null;

    /**
     * Touch position of the last applied move or resize; each new delta is measured from it.
     */
    private int lastX = 0;
    private int lastY = 0;

    /**
     * True from a down event that hit the interior or a handle until up or cancel; move events are
     * ignored while false.
     */
    private boolean dragging = false;
    private boolean initialized = false;
    
	/**
	 * Handle ids stored in dragMode; HANDLE_NONE means no handle is held, which is also the state
	 * during an interior drag.
	 */
	final static int HANDLE_BOTTOM_LEFT = 0;
	final static int HANDLE_TOP_LEFT = 1;
	final static int HANDLE_BOTTOM_RIGHT = 2;
	final static int HANDLE_TOP_RIGHT = 3;
	
	final static int HANDLE_NONE = -1;
	/**
	 * Half the side of each drawn handle, so a handle is a 10 by 10 square centred on its corner.
	 */
	final static int HANDLE_SIZE = 5;
	private int dragMode = HANDLE_NONE;
	/**
	 * When set, the next onDraw re-runs layoutCropRect, which also resets cropRect.
	 */
	private boolean needsRefresh = false;
	
	private RectF topLeftHandle = null;
	private RectF topRightHandle = null;
	private RectF bottomLeftHandle = null;
	private RectF bottomRightHandle = null;

	/**
	 * Four rectangles covering imageBounds outside cropRect, rebuilt before every draw.
	 */
	private RectF leftShade = null;
	private RectF rightShade = null;
	private RectF topShade = null;
	private RectF bottomShade = null;

	private Paint shadePaint = null;
    /**
     * maxWidth and maxHeight are the sizes passed to setBitmap plus 80; a bitmap over either one
     * gets a square starting crop.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    /**
     * Shorter side of imageBounds, set in layoutCropRect; the drag methods drop any step that
     * would make a side longer than this.
     */
    private float minCropSize = 0;
    /**
     * Total turn in degrees, from 0 to 270; only rotate changes it.
     */
    private float rotation = 0;

    public Crop_Canvas(Context context) {
        super(context);
        initPaints();
    }

    public Crop_Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    /**
     * These initialisers run before the constructor bodies, so initPaints already sees the stroke
     * width and colours.
     */
    private int strokeWidth = 3;
    private int borderColor = Color.RED;    //红色
    private int activeColor = Color.GREEN;  //绿色
    /**
     * cropRect is created before updateHandles, which reads it and writes the handle rects;
     * needsRefresh makes the first onDraw lay out the crop.
     */
    public void initPaints() {
    	this.initialized = true;
    	
    	this.topLeftHandle = new RectF();
    	this.bottomLeftHandle = new RectF();
    	this.topRightHandle = new RectF();
    	this.bottomRightHandle = new RectF();
    	this.bottomShade = new RectF();
    	this.leftShade = new RectF();
    	this.rightShade = new RectF();
    	this.topShade = new RectF();

        this.imageBounds = new RectF();
        this.borderPaint = new Paint();
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(strokeWidth);
        this.cropRect = new RectF();
        this.updateHandles();
        this.imageRect = new RectF();
        this.needsRefresh = true;
        this.shadePaint = new Paint();
        this.shadePaint.setStyle(Paint.Style.FILL);
        this.shadePaint.setAlpha(127);
    }
    
    /**
     * A hit is any point within 20 px of the handle square, so with HANDLE_SIZE 5 the touch target
     * is about 50 by 50 around the corner; the y tests leave out the exact outer edge.
     */
    public boolean hitTest(int x, int y, RectF handle) {
        if (x < handle.left - 20 || x > handle.right + 20 || y <= handle.top - 20 || y >= handle.bottom + 20) {
            return false;
        }
        return true;
    }
    
    /**
     * Corners are tried in a fixed order, so where zones overlap on a small rect the earlier
     * corner wins: with a 30 px tall rect the two left zones overlap between 5 and 25 px below the
     * top, and bottom-left is chosen there.
     */
    public boolean selectHandle(int x, int y) {
    	if (hitTest(x, y, this.bottomLeftHandle)) {
            this.dragMode = HANDLE_BOTTOM_LEFT;
            return true;
        } else if (hitTest(x, y, this.topLeftHandle)) {
            this.dragMode = HANDLE_TOP_LEFT;
            return true;
        } else if (hitTest(x, y, this.bottomRightHandle)) {
            this.dragMode = HANDLE_BOTTOM_RIGHT;
            return true;
        } else if (!hitTest(x, y, this.topRightHandle)) {
        	return false;
        }
        this.dragMode = HANDLE_TOP_RIGHT;
        return true;
    }
    
    /**
     * Moves the held corner by the same amount on both axes, the smaller finger delta, each axis
     * keeping its own sign. Only motion along the corner's diagonal passes: top-left and
     * bottom-right need equal signs, the other two opposite signs, and a zero step does nothing.
     * E.g. last (100,100), now (110,104): step 4, offset (4,4), so a held top-left moves in by 4
     * on both sides. Returns false only with no handle held, which sends onTouchEvent to the move
     * path.
     */
    public boolean dragCorner(int x, int y) {
    	int ofsX = 0;
    	int ofsY = 0;
        int deltaX = x - this.lastX;
        int deltaY = y - this.lastY;
        int step = Math.min(Math.abs(deltaX), Math.abs(deltaY));
        if (deltaX < 0) {
            ofsX = 0 - step;
        } else {
            ofsX = step;
        }
        if (deltaY >= 0) {
            ofsY = step;
        } else {
            ofsY = 0 - step;
        }
        switch (dragMode) {
       	case HANDLE_NONE:
   			return false;
       	case HANDLE_BOTTOM_LEFT:
        		if (ofsX * ofsY < 0) {
                    dragBottomLeft(ofsX, ofsY);
        		}
        		break;
        	case HANDLE_TOP_LEFT:
                if (ofsX * ofsY > 0) {
                    dragTopLeft(ofsX, ofsY);
                }
        		break;
            case HANDLE_BOTTOM_RIGHT:
                if (ofsX * ofsY > 0) {
                	dragBottomRight(ofsX, ofsY);
                }
        		break;
            case HANDLE_TOP_RIGHT:
        		if (ofsX * ofsY < 0) {
                    dragTopRight(ofsX, ofsY);
        		}
        		break;
        } 
        this.updateHandles();
        this.lastX = x;
        this.lastY = y;
        this.invalidate();
        return true;
    }
    
    /**
     * Keeps the bottom-left corner fixed. New right and top edges are kept when inside imageBounds
     * with each side at least 30; inside but too short, the side is set to exactly 30; outside
     * imageBounds, the step is dropped. E.g. left 100, right 140, offset x -20: right becomes 120,
     * below 130, so it is set to 130.
     */
    private void dragTopRight(int offsetX, int offsetY) {
        float x1 = this.cropRect.left;
        float x2 = this.cropRect.right + offsetX;
        float y1 = this.cropRect.top + offsetY;
        float y2 = this.cropRect.bottom;
        // Checked before the bounds tests, so a step that would make a side longer than
        // minCropSize is dropped whole.
        if (Math.abs(x2 - x1) > this.minCropSize) {
            return;
        } 
        if (Math.abs(y2 - y1) > this.minCropSize){
            return;
        }
        if (x2 <= this.imageBounds.right && x2 >= x1 + 30 && y1 <= y2 - 30 && y1 >= this.imageBounds.top) {
            this.cropRect.set(x1, y1, x2, y2);
            return;
        }
        else
        {
            if (x2 <= this.imageBounds.right && y1 >= this.imageBounds.top){
                if (x2 < x1 + 30)
                {
                    x2 = x1 + 30;
                }
                if (y1 > y2 - 30)
                {
                    y1 = y2 - 30;
                }
                this.cropRect.set(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Same rules as dragTopRight with the bottom-right corner fixed, testing the left and top
     * edges of imageBounds.
     */
    private void dragTopLeft(int offsetX, int offsetY) {
        float x1 = this.cropRect.left + offsetX;
        float x2 = this.cropRect.right;
        float y1 = this.cropRect.top + offsetY;
        float y2 = this.cropRect.bottom;
        if (Math.abs(x2 - x1) > this.minCropSize) {
            return;
        }
        if (Math.abs(y2 - y1) > this.minCropSize) {
            return;
        }
        if (x1 <= x2 - 30 && x1 >= this.imageBounds.left && y1 <= y2 - 30 && y1 >= this.imageBounds.top) {
            this.cropRect.set(x1, y1, x2, y2);
            return;
        }
        else
        {
            if (x1 >= this.imageBounds.left && y1 >= this.imageBounds.top){
                if (x1 > x2 - 30)
                {
                    x1 = x2 - 30;
                }
                if (y1 > y2 - 30)
                {
                    y1 = y2 - 30;
                }
                this.cropRect.set(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Same rules with the top-left corner fixed, testing the right and bottom edges of
     * imageBounds.
     */
    private void dragBottomRight(int offsetX, int offsetY) {
        float x1 = this.cropRect.left;
        float x2 = this.cropRect.right + offsetX;
        float y1 = this.cropRect.top;
        float y2 = this.cropRect.bottom + offsetY;
        if (Math.abs(x2 - x1) > this.minCropSize) {
            return;
        }
        if (Math.abs(y2 - y1) > this.minCropSize) {
            return;
        }
        if (x2 <= this.imageBounds.right && x2 >= x1 + 30 && y2 <= this.imageBounds.bottom && y2 >= y1 + 30) {
            this.cropRect.set(x1, y1, x2, y2);
            return;
        }
        else
        {
            if (x2 <= this.imageBounds.right && y2 <= this.imageBounds.bottom){
                if (x2 < x1 + 30)
                {
                    x2 = x1 + 30;
                }
                if (y2 < y1 + 30)
                {
                    y2 = y1 + 30;
                }
                this.cropRect.set(x1, y1, x2, y2);
            }
        }

    }

    /**
     * Same rules with the top-right corner fixed, testing the left and bottom edges of
     * imageBounds.
     */
    private void dragBottomLeft(int offsetX, int offsetY) {
        float x1 = this.cropRect.left + offsetX;
        float x2 = this.cropRect.right;
        float y1 = this.cropRect.top;
        float y2 = this.cropRect.bottom + offsetY;
        if (Math.abs(x2 - x1) > this.minCropSize) {
            return;
        }
        if (Math.abs(y2 - y1) > this.minCropSize) {
            return;
        }
        if (x1 <= x2 - 30 && x1 >= this.imageBounds.left && y2 <= this.imageBounds.bottom && y2 >= y1 + 30) {
            this.cropRect.set(x1, y1, x2, y2);
            return;
        }
        else
        {
            if (x1 >= this.imageBounds.left && y2 <= this.imageBounds.bottom){
                if (x1 > x2 - 30)
                {
                    x1 = x2 - 30;
                }
                if (y2 < y1 + 30)
                {
                    y2 = y1 + 30;
                }
                this.cropRect.set(x1, y1, x2, y2);
            }
        }
    }

    /**
     * The 10 px inset leaves a border band for the handles, but onTouchEvent asks this first, so
     * with a large rect whose top-left is (100,100) a touch at (115,115) moves the rect although
     * it lies in the handle's zone.
     */
    public boolean isInsideCropRect(float moveX, float moveY) {
        float leftX = getCropRect().left;
        float topY = getCropRect().top;
        float rightX = getCropRect().right;
        float bottomY = getCropRect().bottom;
        if (moveX > leftX + 10 && moveX < rightX - 10 && moveY > topY + 10 && moveY < bottomY - 10) {
            return true;
        }
        return false;
    }
    
    /**
     * A shift that keeps every edge inside imageBounds translates the rect; otherwise the rect is
     * snapped flush to each edge it would cross, keeping its size, and the other axis does not
     * move on that event. E.g. bounds left 0, rect left 5, moveX -10: left becomes 0 and right
     * keeps the width.
     */
    public void moveCropRect(int moveX, int moveY) {
        if (this.cropRect.left + moveX < this.imageBounds.left 
        		|| this.cropRect.right + moveX > this.imageBounds.right 
        		|| this.cropRect.top + moveY < this.imageBounds.top 
        		|| this.cropRect.bottom + moveY > this.imageBounds.bottom) {
            if (this.cropRect.left + moveX < this.imageBounds.left) {
                this.cropRect.set(this.imageBounds.left, this.cropRect.top, this.imageBounds.left + (this.cropRect.right - this.cropRect.left), this.cropRect.bottom);
            }
            if (this.cropRect.right + moveX > this.imageBounds.right) {
                this.cropRect.set(this.cropRect.left + (this.imageBounds.right - this.cropRect.right), this.cropRect.top, this.imageBounds.right, this.cropRect.bottom);
            }
            if (this.cropRect.top + moveY < this.imageBounds.top) {
                this.cropRect.set(this.cropRect.left, this.imageBounds.top, this.cropRect.right, this.imageBounds.top + (this.cropRect.bottom - this.cropRect.top));
            }
            if (this.cropRect.bottom + moveY > this.imageBounds.bottom) {
                this.cropRect.set(this.cropRect.left, this.cropRect.top + (this.imageBounds.bottom - this.cropRect.bottom), this.cropRect.right, this.imageBounds.bottom);
            }
        } else {
            this.cropRect.set(this.cropRect.left + moveX, this.cropRect.top + moveY, this.cropRect.right + moveX, this.cropRect.bottom + moveY);
        }
        this.updateHandles();
        this.borderPaint.setColor(this.activeColor);
        invalidate();
    }

    /**
     * imageRect takes the bitmap's pixel size, while width and height only set the limits read by
     * layoutCropRect. needsRefresh is not set here, so the crop is laid out again only if a
     * refresh is already pending, as after construction.
     */
    public void setBitmap(Bitmap bmp, int width, int height) {
        this.sourceBitmap = bmp;
		bitmap = this.sourceBitmap;
        this.imageRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

        setImageBitmap(this.sourceBitmap);
        this.maxWidth = width + 80;
        this.maxHeight = height + 80;
    }

	public void rotate(){
		if(this.sourceBitmap != null){
			//旋转
			Matrix matrix = new Matrix();
			// E.g. after three calls rotation is 270, and a fourth brings it back to 0.
			rotation = (rotation + 90) % 360;
			// sourceBitmap already carries the earlier turns, so each call turns it a further 90
			// degrees; rotation keeps the total.
			matrix.setRotate(90);
			bitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), matrix, true);

			// The turned bitmap goes through AppHelper.scaleBitmap with the stored screen width,
			// and imageRect then takes the size of whatever comes back.
			bitmap = AppHelper.scaleBitmap(bitmap, LoginState.screenWidth);

			this.imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			setScaleType(ScaleType.CENTER);
			setImageBitmap(bitmap);
			this.sourceBitmap = bitmap;
			// The next onDraw lays the crop out again for the new size.
			this.needsRefresh = true;
		}
	}
    
    /**
     * Needs a prior layoutCropRect, since before it imageBounds is empty and the scale has a zero
     * divisor. fx and fy turn bounds units into bitmap pixels; edges are truncated and the size is
     * capped so the region ends inside sourceBitmap. E.g. bitmap 800 wide, bounds 0 to 800, crop
     * 100 to 700: fx 1, left 100, width min(600, 700) = 600.
     */
    public Bitmap getCroppedBitmap() {
        float fx = this.bitmap.getWidth() / (this.imageBounds.right - this.imageBounds.left);
        float fy = this.bitmap.getHeight() / (this.imageBounds.bottom - this.imageBounds.top);
        float left = (int)((this.cropRect.left - this.imageBounds.left) * fx);
        int left_x = (int)left;
        float right = left + ((this.cropRect.right - this.cropRect.left) * fx);
        int right_x = (int)right;
        float top = (int)((this.cropRect.top - this.imageBounds.top) * fy);
        int top_y = (int)top;
        float bottom = top + ((this.cropRect.bottom - this.cropRect.top) * fy);
        int bottom_y = (int)bottom;
        // The cut region becomes imageRect and needsRefresh is set, so the next draw lays the crop
        // out against that region.
        this.imageRect = new RectF(left_x, top_y, right_x, bottom_y);
        this.needsRefresh = true;
        this.updateShades();
        return Bitmap.createBitmap(this.bitmap, left_x, top_y, Math.min(right_x - left_x, sourceBitmap.getWidth() - left_x), Math.min(bottom_y - top_y, sourceBitmap.getHeight() - top_y));
    }

    /**
     * Runs only once the view has an image matrix and a bitmap; the matrix is not used further, so
     * imageBounds stays in bitmap pixel units and is the same object as imageRect.
     */
    public void layoutCropRect() {
        int shorterSide;
        this.imageMatrix = getImageMatrix();
        if (this.imageMatrix != null && this.bitmap != null) {
            this.imageBounds = this.imageRect;
            this.minCropSize = Math.min(this.imageBounds.right - this.imageBounds.left, this.imageBounds.bottom - this.imageBounds.top);
            // A bitmap over a limit gets a square crop of its shorter side, centred on half of
            // imageBounds.right or bottom, which is the middle while the bounds start at 0. E.g.
            // 800 by 600 with maxWidth 680: half side 300, crop x from 100 to 700, full height.
            if (this.bitmap.getWidth() > this.maxWidth || this.bitmap.getHeight() > this.maxHeight) {
                shorterSide = Math.min(this.bitmap.getWidth(), this.bitmap.getHeight());
                int halfSide = shorterSide >> 1;
                if (this.bitmap.getWidth() >= this.bitmap.getHeight()) {
                    this.cropRect = new RectF((this.imageBounds.right / 2.0f) - halfSide, this.imageBounds.top, (this.imageBounds.right / 2.0f) + halfSide, this.imageBounds.bottom);
                } else {
                    this.cropRect = new RectF(this.imageBounds.left, (this.imageBounds.bottom / 2.0f) - halfSide, this.imageBounds.right, (this.imageBounds.bottom / 2.0f) + halfSide);
                }
            } else {
                // Otherwise the crop starts at the origin and spans maxWidth by maxHeight.
                this.cropRect = new RectF(0, 0, this.maxWidth, this.maxHeight);
            }
            updateHandles();
        }
    }
    
    /**
     * Called after every change to cropRect so drawing and hitTest use the current corners.
     */
    public void updateHandles() {
    	float x1 = this.cropRect.left;
    	float x2 = this.cropRect.right;
    	float y1 = this.cropRect.top;
    	float y2 = this.cropRect.bottom;
    	//left
    	this.topLeftHandle.set(x1 - HANDLE_SIZE, y1 - HANDLE_SIZE, x1 + HANDLE_SIZE, y1 + HANDLE_SIZE);
    	this.bottomLeftHandle.set(x1 - HANDLE_SIZE, y2 - HANDLE_SIZE, x1 + HANDLE_SIZE, y2 + HANDLE_SIZE);
    	//right
    	this.topRightHandle.set(x2 - HANDLE_SIZE, y1 - HANDLE_SIZE, x2 + HANDLE_SIZE, y1 + HANDLE_SIZE);
    	this.bottomRightHandle.set(x2 - HANDLE_SIZE, y2 - HANDLE_SIZE, x2 + HANDLE_SIZE, y2 + HANDLE_SIZE);
    }

    /**
     * Left and right shades run the full height of imageBounds while top and bottom span only the
     * crop's width, so the four never overlap and the half-transparent fill stays even.
     */
    public void updateShades() {
        this.leftShade.set(this.imageBounds.left, this.imageBounds.top, this.cropRect.left, this.imageBounds.bottom);
        this.rightShade.set(this.cropRect.right, this.imageBounds.top, this.imageBounds.right, this.imageBounds.bottom);
    	this.topShade.set(this.cropRect.left, this.imageBounds.top, this.cropRect.right, this.cropRect.top);
    	this.bottomShade.set(this.cropRect.left, this.cropRect.bottom, this.cropRect.right, this.imageBounds.bottom);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A pending refresh lays the crop out again and resets the border colour before shading.
        if (this.needsRefresh) {
        	this.layoutCropRect();
            this.needsRefresh = false;
            this.borderPaint.setColor(this.borderColor);
            this.updateShades();
        } else {
        	this.updateShades();
        }
        canvas.save();
        canvas.drawRect(this.leftShade, shadePaint);
        canvas.drawRect(this.rightShade, shadePaint);
        canvas.drawRect(this.topShade, shadePaint);
        canvas.drawRect(this.bottomShade, shadePaint);
        canvas.drawRect(this.cropRect, this.borderPaint);
        canvas.drawRect(this.topLeftHandle, this.borderPaint);
        canvas.drawRect(this.bottomLeftHandle, this.borderPaint);
        canvas.drawRect(this.topRightHandle, this.borderPaint);
        canvas.drawRect(this.bottomRightHandle, this.borderPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
    	// Every event first resets the border to borderColor; only a down inside the rect and
    	// moveCropRect switch it to activeColor.
    	this.borderPaint.setColor(this.borderColor);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.initialized) {
            this.lastX = (int) motionEvent.getX();
            this.lastY = (int) motionEvent.getY();
            if (isInsideCropRect(this.lastX, this.lastY)) {
                this.dragging = true;
                this.borderPaint.setColor(this.activeColor);
                invalidate();
                return true;
            } else if (selectHandle((int) motionEvent.getX(), (int) motionEvent.getY())) {
                this.dragging = true;
                this.borderPaint.setColor(this.borderColor);
                return true;
            }
        }
        // While a handle is held dragCorner takes every move; only an interior drag falls through
        // to moveCropRect.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && this.dragging) {
            if (dragCorner((int) motionEvent.getX(), (int) motionEvent.getY())){
                return true;
            }
            float left = this.cropRect.left;
            float top = this.cropRect.top;
            float right = this.cropRect.right;
            float bottom = this.cropRect.bottom;
            // When the crop already equals imageBounds there is no room to move, so the event is
            // skipped and lastX and lastY stay put.
            if (left != this.imageBounds.left || top != this.imageBounds.top || right != this.imageBounds.right || bottom != this.imageBounds.bottom) {
                moveCropRect((int) motionEvent.getX() - this.lastX, (int) motionEvent.getY() - this.lastY);
                this.lastX = (int) motionEvent.getX();
                this.lastY = (int) motionEvent.getY();
            }
        }
        // Releasing, or a cancel from a parent, clears the handle, so the next drag must select a
        // handle or the interior again.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            this.dragMode = HANDLE_NONE;
            invalidate();
            this.dragging = false;
        }
        // Down events that hit the rect or a handle, and moves taken by dragCorner, have already
        // returned true; every other event gets the ImageView result.
        return super.onTouchEvent(motionEvent);
    }

    public RectF getCropRect() {
        return this.cropRect;
    }
}
