/*
 * Lays out up to nine square images in rows of three, with cells sized so that three cells and two
 * 5dp gaps fill the width. setData rebuilds one ImageView per source string, onMeasure derives the
 * cell size and the height from the entry count, and onLayout places the cells row by row and
 * starts each image load. onLayout reads the cell size written by onMeasure, so it depends on
 * measurement having run first. A tap goes to ImageClickListener when one is set; otherwise it
 * opens MediaPreviewActivity on the whole set.
 */
package com.norvebex.wwh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.norvebex.base.utils.ImageHelper;
import com.norvebex.base.utils.OnDelayClickListener;
import com.norvebex.wwh.activity.MediaPreviewActivity;
import com.norvebex.wwh.entity.UserDetailsEntity;

import java.util.ArrayList;

public class ImageNineView extends ViewGroup {
    /**
     * Sources are in child order: datas.get(i) is loaded into getChildAt(i).
     */
    ArrayList<String> datas = new ArrayList<>();
    int mChildViewWidth = 0;
    int mChildViewHeight = mChildViewWidth;
    int mVerticalInterval = SizeUtils.dp2px(5);
    int mHorizontalInterval = SizeUtils.dp2px(5);
    int mHorizontalSum = 3;
    ViewGroup.LayoutParams mChildLayoutParams = new LayoutParams(mChildViewWidth, mChildViewWidth);
    private ImageClickListener mImageClickListener;

    public ImageNineView(Context context) {
        super(context);
        init();
    }

    public ImageNineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageNineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * With four empty placeholders, the view measures two rows before setData and lays out as a
     * two-by-two grid.
     */
    private void init() {
        for (int i = 0; i < 4; i++) {
            datas.add("");
            addView(new ImageView(getContext()));
        }
    }

    public void setData(ArrayList<String> list) {
        removeAllViews();
        datas.clear();
        // Entries past the ninth are ignored; for example, twelve strings give nine cells.
        for (int i = 0; i < list.size() && datas.size() != 9; i++) {
            datas.add(list.get(i));
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnDelayClickListener() {
                @Override
                public void onDelayClick(View view) {
                    if (mImageClickListener == null) {
                        // Every source string is wrapped in an AlbumBean so the preview can page
                        // through all images, starting at the tapped child's index.
                        ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean> li = new ArrayList<>();
                        UserDetailsEntity.DataBean.TargetBean.AlbumBean albumBean;
                        for (String image : datas) {
                            albumBean = new UserDetailsEntity.DataBean.TargetBean.AlbumBean();
                            albumBean.setImage(image);
                            li.add(albumBean);
                        }
                        MediaPreviewActivity.Companion.open(view.getContext(), li,indexOfChild(view),0);
                    } else {
                        mImageClickListener.onClick(indexOfChild(imageView));
                    }

                }
            });
            addView(imageView);
        }
        requestLayout();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        mImageClickListener = imageClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Integer division floors the size, so three cells plus their gaps stay within the width.
        // For example, with width 1065px and a 15px gap, (1065 - 30) / 3 = 345px.
        mChildViewWidth = (width - mHorizontalInterval * (mHorizontalSum - 1)) / mHorizontalSum;
        int pheight = height;
        // One to three entries use one row, four to six use two rows and one gap, and seven to
        // nine use three rows and two gaps. An empty list still reserves one row, and the spec
        // height stays only if datas holds more than nine.
        if (datas.size() <= 3) {
            pheight = mChildViewWidth;
        } else
        if (datas.size() <= 6) {
            pheight = (mChildViewWidth) * 2 + mVerticalInterval;
        } else if (datas.size() <= 9) {
            pheight = (mChildViewWidth) * 3 + mVerticalInterval * 2;
        }

        setMeasuredDimension(width, pheight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();//控件的宽度

        int lineWidth = 0;

        int oneLine = 4;
        int y = 0;

        for (int i = 0; i < getChildCount(); i++) {


            View childView = getChildAt(i);

            mChildLayoutParams.width = mChildViewWidth;
            mChildLayoutParams.height = mChildViewWidth;
            childView.setLayoutParams(mChildLayoutParams);

            // With a 345px cell and a 15px gap in 1065px, cells sit at x 0, 360 and 720. A fourth
            // at 1080 would end past the width, so it wraps to y 360.
            if (lineWidth + mChildViewWidth > width || (getChildCount() == 4 && i == (oneLine - 2))) {//放不下时换行，四张图时按两行两列排
                lineWidth = 0;
                y += mChildViewWidth + mVerticalInterval;
            }
            childView.layout(lineWidth, y, lineWidth + mChildViewWidth, y + mChildViewWidth);

            lineWidth = lineWidth + mHorizontalInterval + mChildViewWidth;
            // Images load again on every layout pass, using the helper's default corner radius.
            ImageHelper.Companion.loadRCImage(getContext(), datas.get(i), ImageHelper.Companion.getRADIUS_VALUE(), true).into((ImageView) childView);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public interface ImageClickListener {
        void onClick(int position);
    }
}
