/*
 * Draws up to seven entries of a SendTimePojo list around the selected index and moves the
 * selection with vertical drags. mMoveLen holds the drag offset, which onDraw adds to every row.
 * onTouchEvent turns each full row step of that offset into a change of mCurrentSelected, so the
 * picture moves smoothly while the index jumps. Text sizes come from onMeasure and scale with the
 * view height. strBuf mirrors the selected text for callers that read it directly.
 */
package com.obsalio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsalio.model.SendTimePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的文字选择器：中间画选中项，上下画相邻项，越远越小越淡；
 * 手指拖动换选中项，松手后选中项变了就回调onSelect
 */
public class PickerView extends View {

	/** 相邻两项的间距与最小字号之比 */
	private static final float MARGIN_ALPHA = 2.8f;
	/** 上下各画几项 */
	private static final int SHOW_COUNT = 3;

	/**
	 * The list passed to setData is stored as given, not copied, so later changes by the caller
	 * show up here.
	 */
	private List<SendTimePojo> mDataList = new ArrayList<SendTimePojo>();
	/** 选中项的下标 */
	private int mCurrentSelected;
	/** 当前选中项的文字 */
	public StringBuffer strBuf = new StringBuffer();

	private Paint mPaint;
	/**
	 * These starting sizes are replaced in onMeasure once the view has a height.
	 */
	private float mMaxTextSize = 40;
	private float mMinTextSize = 20;
	private int mColorText = 0x8B5A2B;
	private int mViewHeight;
	private int mViewWidth;

	private float mLastDownY;
	/** 拖动的距离 */
	private float mMoveLen = 0;
	/**
	 * This holds the index at ACTION_DOWN, so a release reports only a net change.
	 */
	private int mDownSelected;

	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 设置数据，默认选中中间一项
	 */
	public void setData(List<SendTimePojo> datas) {
		// An empty list gives index 0, which updateBuf's range check turns into empty text.
		mDataList = datas;
		mMoveLen = 0;
		setSelected(datas.size() / 2);
	}

	public List<SendTimePojo> getData() {
		return mDataList;
	}

	public int getmCurrentSelected() {
		return mCurrentSelected;
	}

	public void setmCurrentSelected(int selected) {
		// Unlike setSelected, this does not refresh strBuf, so the buffer can lag behind the
		// index.
		mCurrentSelected = selected;
		invalidate();
	}

	/**
	 * 选中第selected项（不回调onSelect）
	 */
	public void setSelected(int selected) {
		mCurrentSelected = selected;
		updateBuf();
		invalidate();
	}

	/**
	 * 选中文字为text的一项（不回调onSelect），没有这项则不变
	 */
	public void setSelected(String text) {
		for (int i = 0; i < mDataList.size(); i++) {
			// Only the first matching entry is selected.
			if (mDataList.get(i).getTimechar().equals(text)) {
				setSelected(i);
				break;
			}
		}
	}

	private void updateBuf() {
		strBuf.delete(0, strBuf.length());
		// Out-of-range indexes leave the buffer empty rather than throwing.
		if (mCurrentSelected >= 0 && mCurrentSelected < mDataList.size()) {
			strBuf.append(mDataList.get(mCurrentSelected).getTimechar());
		}
	}

	private void performSelect() {
		updateBuf();
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected).getTimechar());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		if (mViewHeight > 0) {
			// 字号随控件高度
			mMaxTextSize = mViewHeight / 8.0f;
			mMinTextSize = mMaxTextSize / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		for (int i = -SHOW_COUNT; i <= SHOW_COUNT; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			// Row i is drawn i steps from the centre, shifted by the current drag.
			drawText(canvas, index, MARGIN_ALPHA * mMinTextSize * i + mMoveLen);
		}
	}

	/**
	 * 画第index项，offset为离中心的距离
	 */
	private void drawText(Canvas canvas, int index, float offset) {
		// The scale falls to zero a quarter of the height away from the centre. With height 400,
		// an offset of 70 gives 1 − (70/100)² = 0.51. That means a text size of 25 × 0.51 + 25 ≈
		// 37.8 and an alpha of 175 × 0.51 + 80 ≈ 169.
		float scale = parabola(mViewHeight / 4.0f, offset);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) (175 * scale + 80));
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + offset);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracting the midpoint of top and bottom centres the glyphs vertically on y rather
		// than sitting them on it.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(mDataList.get(index).getTimechar(), x, baseline, mPaint);
	}

	/**
	 * 抛物线：x为0时1，|x|大于等于zero时0
	 */
	private float parabola(float zero, float x) {
		// Before measuring, zero is 0, and this guard avoids dividing by it.
		if (zero <= 0) {
			return 0;
		}
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		// This step matches the row spacing used in onDraw.
		float step = MARGIN_ALPHA * mMinTextSize;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			mDownSelected = mCurrentSelected;
			if (getParent() != null) {
				// This stops scrolling parents from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 往下拖选上一项，往上拖选下一项
			while (mMoveLen > step / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= step;
			}
			while (mMoveLen < -step / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += step;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the offset snaps to zero, so the selected row returns to the centre.
			mMoveLen = 0;
			invalidate();
			if (mCurrentSelected != mDownSelected) {
				performSelect();
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
