/*
 * Draws a row of video thumbnails with a frame whose two handles mark a start and end time, and
 * reports drags and taps to an Edit.OnCutChangeListener. setMediaFileInfo sets the duration and
 * resets the range, setCount and addBitmap fill the cells, and onDraw maps the range to pixels
 * through msToX. A press picks a handle in findHandle, moves send it through moveHandle, which
 * converts back with xToMs and keeps a minimum gap, and the release reports the result. While the
 * duration is zero no range is drawn and touches go to the base View.
 */
package com.norvebex.wwh.txcllipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 视频裁剪条：一排视频缩略图，左右两个滑块框出选中的时间段
 */
public class TCVideoEditView extends View {
    /**
     * 默认选中开头 6 秒（视频更短时选中全部）
     */
    private static final long DEFAULT_CUT_MS = 6000;
    /**
     * 选中范围至少 1 秒
     */
    private static final long MIN_CUT_MS = 1000;
    /**
     * Handle ids passed as the type argument of onCutChangeKeyUp; TYPE_NONE means the press landed
     * away from both handles.
     */
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;
    private static final int TYPE_NONE = 0;

    /**
     * Thumbnails keyed by cell index; entries at or past mCount are kept but never drawn, and a
     * missing or recycled entry draws as a dark grey cell.
     */
    private final SparseArray<Bitmap> mBitmaps = new SparseArray<>();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mEmptyPaint = new Paint();
    private final Paint mShadowPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Rect mSrcRect = new Rect();
    private final RectF mDstRect = new RectF();
    /**
     * Handles are drawn outside the selected time, so the content area is inset by this width on
     * both sides.
     */
    private final int mHandleWidth = SizeUtils.dp2px(12);
    private final int mFrameLine = SizeUtils.dp2px(2);
    /**
     * Horizontal distance a finger must travel before a release stops counting as a tap.
     */
    private final int mTouchSlop;

    private Edit.OnCutChangeListener mCutChangeListener;
    private long mDurationMs = 0;
    private int mCount = 0;
    private long mStartMs = 0;
    private long mEndMs = 0;
    private int mDragType = TYPE_NONE;
    private float mDownX;
    private boolean mMoved;

    public TCVideoEditView(Context context) {
        this(context, null);
    }

    public TCVideoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEmptyPaint.setColor(Color.DKGRAY);
        mShadowPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setAntiAlias(true);
    }

    public void setCutChangeListener(Edit.OnCutChangeListener listener) {
        mCutChangeListener = listener;
    }

    /**
     * 视频时长（毫秒），选中范围回到默认
     */
    public void setMediaFileInfo(long durationMs) {
        // Negative durations clamp to 0. The range then resets, e.g. 4000 ms gives 0..4000 and
        // 20000 ms gives 0..6000.
        mDurationMs = Math.max(durationMs, 0);
        mStartMs = 0;
        mEndMs = Math.min(mDurationMs, DEFAULT_CUT_MS);
        invalidate();
    }

    /**
     * 缩略图格数
     */
    public void setCount(int count) {
        mCount = Math.max(count, 0);
        invalidate();
    }

    /**
     * 第 index 格的缩略图，超出格数的不显示
     */
    public void addBitmap(int index, Bitmap bitmap) {
        mBitmaps.put(index, bitmap);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height defaults to 56dp unless the spec forces another size; width takes what the parent
        // offers.
        int height = resolveSize(SizeUtils.dp2px(56), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float contentLeft() {
        return getPaddingLeft() + mHandleWidth;
    }

    private float contentRight() {
        return getWidth() - getPaddingRight() - mHandleWidth;
    }

    /**
     * Linear map of time onto the content area: content from 40 to 1040 px and a 20000 ms video
     * put 6000 ms at 40 + 1000 * 0.3 = 340.
     */
    private float msToX(long ms) {
        if (mDurationMs <= 0) return contentLeft();
        return contentLeft() + (contentRight() - contentLeft()) * ms / mDurationMs;
    }

    /**
     * Inverse of msToX, clamped so points left or right of the content give 0 or the full
     * duration; a view with no content width returns 0.
     */
    private long xToMs(float x) {
        float contentWidth = contentRight() - contentLeft();
        if (contentWidth <= 0) return 0;
        float ratio = (x - contentLeft()) / contentWidth;
        ratio = Math.max(0f, Math.min(1f, ratio));
        return (long) (ratio * mDurationMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = contentLeft();
        float right = contentRight();
        float top = getPaddingTop() + mFrameLine;
        float bottom = getHeight() - getPaddingBottom() - mFrameLine;
        // Nothing is drawn until the view is wider than both handles and taller than the two frame
        // lines.
        if (right <= left || bottom <= top) return;

        // 缩略图，按格子居中裁切
        if (mCount > 0) {
            // All cells share the content width equally, whether or not their bitmap has arrived.
            float cellWidth = (right - left) / mCount;
            for (int i = 0; i < mCount; i++) {
                mDstRect.set(left + i * cellWidth, top, left + (i + 1) * cellWidth, bottom);
                Bitmap bitmap = mBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    canvas.drawRect(mDstRect, mEmptyPaint);
                    continue;
                }
                // Fills mSrcRect, which drawBitmap then scales into the cell.
                centerCropSrc(bitmap, mDstRect.width(), mDstRect.height());
                canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mBitmapPaint);
            }
        } else {
            canvas.drawRect(left, top, right, bottom, mEmptyPaint);
        }

        // Without a duration the strip shows thumbnails only.
        if (mDurationMs <= 0) return;
        float startX = msToX(mStartMs);
        float endX = msToX(mEndMs);
        // 未选中的部分压暗
        canvas.drawRect(left, top, startX, bottom, mShadowPaint);
        canvas.drawRect(endX, top, right, bottom, mShadowPaint);
        // 选中框和两个滑块
        canvas.drawRect(startX, top - mFrameLine, endX, top, mFramePaint);
        canvas.drawRect(startX, bottom, endX, bottom + mFrameLine, mFramePaint);
        // The left handle lies left of startX and the right handle right of endX, so neither
        // covers the selected thumbnails.
        canvas.drawRect(startX - mHandleWidth, top - mFrameLine, startX, bottom + mFrameLine, mFramePaint);
        canvas.drawRect(endX, top - mFrameLine, endX + mHandleWidth, bottom + mFrameLine, mFramePaint);
    }

    /**
     * Picks the centred part of the bitmap with the cell's aspect ratio, cropping width when the
     * bitmap is relatively wider, else height. A 160x90 bitmap into a 50x100 cell: 160*100 >
     * 90*50, so w = 45 and l = 57, giving source columns 57..102 at full height.
     */
    private void centerCropSrc(Bitmap bitmap, float dstWidth, float dstHeight) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw * dstHeight > bh * dstWidth) {
            int w = (int) (bh * dstWidth / dstHeight);
            int l = (bw - w) / 2;
            mSrcRect.set(l, 0, l + w, bh);
        } else {
            int h = (int) (bw * dstHeight / dstWidth);
            int t = (bh - h) / 2;
            mSrcRect.set(0, t, bw, t + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views and views with no duration fall back to default touch handling.
        if (!isEnabled() || mDurationMs <= 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mMoved = false;
                mDragType = findHandle(x);
                if (mDragType != TYPE_NONE && mCutChangeListener != null) {
                    mCutChangeListener.onCutChangeKeyDown();
                }
                // The gesture is claimed even away from the handles so a scrolling parent can't
                // take it; the claim is dropped on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, mMoved stays true for the rest of the gesture.
                if (Math.abs(x - mDownX) > mTouchSlop) {
                    mMoved = true;
                }
                if (mDragType != TYPE_NONE) {
                    moveHandle(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel still reports the end of a handle drag, but never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mDragType != TYPE_NONE) {
                    int type = mDragType;
                    mDragType = TYPE_NONE;
                    if (mCutChangeListener != null) {
                        mCutChangeListener.onCutChangeKeyUp(mStartMs, mEndMs, type);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !mMoved) {
                    if (mCutChangeListener != null) {
                        mCutChangeListener.onCutClick();
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 按下的位置离哪个滑块近（两个滑块的触摸范围各放宽一个滑块宽度）
     */
    private int findHandle(float x) {
        // Distances are measured to each handle's centre, half a handle outside the range edge,
        // and accepted within 1.5 handle widths. When both are in reach, as with a narrow range,
        // the nearer wins and a tie goes to the left.
        float leftCenter = msToX(mStartMs) - mHandleWidth / 2f;
        float rightCenter = msToX(mEndMs) + mHandleWidth / 2f;
        float leftDistance = Math.abs(x - leftCenter);
        float rightDistance = Math.abs(x - rightCenter);
        float reach = mHandleWidth * 1.5f;
        if (leftDistance > reach && rightDistance > reach) return TYPE_NONE;
        return leftDistance <= rightDistance ? TYPE_LEFT : TYPE_RIGHT;
    }

    private void moveHandle(float x) {
        // Capped at the duration so a video shorter than 1 second can still have a valid range.
        long minCut = Math.min(MIN_CUT_MS, mDurationMs);
        if (mDragType == TYPE_LEFT) {
            // Shifting by half a handle maps a finger on the handle's centre to the range edge.
            // Start stays within 0..end - minCut, e.g. end 6000 lets start reach 5000.
            long ms = xToMs(x + mHandleWidth / 2f);
            mStartMs = Math.max(0, Math.min(ms, mEndMs - minCut));
        } else {
            long ms = xToMs(x - mHandleWidth / 2f);
            // End stays within start + minCut..duration, so the handles can't cross.
            mEndMs = Math.min(mDurationMs, Math.max(ms, mStartMs + minCut));
        }
        invalidate();
    }
}
