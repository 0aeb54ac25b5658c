/*
 * Draws a list of strings, one row per unitHeight, around the selected index and changes the
 * selection by dragging. Styling comes from XML attributes read once in init, with density-scaled
 * defaults as fallback. onTouchEvent keeps a drag offset, moveLen, which onDraw adds to every row.
 * Once the offset passes half a row, the selection moves one step and the offset drops by a full
 * row.
 */
package com.obsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsalio.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器（省、市、区）：每行一项，中间一行是选中项，夹在两条线之间。
 * 拖动时选中项变了回调selecting，松手后选中项变了回调endSelect。
 * 属性见declare-styleable NumberPicker。
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * This is always an index into dataList, or 0 when the list is empty.
	 */
	private int selected = 0;

	private int normalTextColor = 0xFF999999;
	private float normalTextSize;
	private int selectedTextColor = 0xFF333333;
	private float selectedTextSize;
	private float unitHeight;
	private int itemNumber = 5;
	private int lineColor = 0xFFCCCCCC;
	/**
	 * Zero means no mask is drawn.
	 */
	private float maskHeight;
	/**
	 * When true, a release on a blank or whitespace-only entry sends no endSelect.
	 */
	private boolean noEmpty = true;
	/**
	 * When false, touches are consumed but ignored.
	 */
	private boolean isEnable = true;

	private Paint textPaint;
	private Paint linePaint;
	private Paint maskPaint;

	private float lastY;
	/**
	 * This holds the selection at ACTION_DOWN, so endSelect fires only on a net change.
	 */
	private int downSelected;
	/** 拖动的距离 */
	private float moveLen = 0;

	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The default sizes are in dp and converted here: 14, 18 and 40 dp become 28, 36 and 80
		// pixels at density 2.
		float density = context.getResources().getDisplayMetrics().density;
		normalTextSize = 14 * density;
		selectedTextSize = 18 * density;
		unitHeight = 40 * density;
		maskHeight = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
			normalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, normalTextColor);
			normalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, normalTextSize);
			selectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, selectedTextColor);
			selectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, selectedTextSize);
			unitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, unitHeight);
			itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, itemNumber);
			lineColor = a.getColor(R.styleable.NumberPicker_lineColor, lineColor);
			maskHeight = a.getDimension(R.styleable.NumberPicker_maskHight, maskHeight);
			noEmpty = a.getBoolean(R.styleable.NumberPicker_noEmpty, noEmpty);
			isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, isEnable);
			// The TypedArray must be recycled after reading, and nothing may read from it later.
			a.recycle();
		}
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(lineColor);
		// The dividing lines are one dp thick.
		linePaint.setStrokeWidth(1 * density);
		maskPaint = new Paint();
		maskPaint.setColor(0x66FFFFFF);
	}

	/**
	 * 设置数据（复制一份），选中第一项
	 */
	public void setData(List<String> data) {
		// The data is copied, so later changes to the caller's list do not reach the picker.
		dataList = new ArrayList<String>(data);
		selected = 0;
		moveLen = 0;
		invalidate();
	}

	/**
	 * 选中第index项（不回调）
	 */
	public void setDefault(int index) {
		// Out-of-range indexes are ignored, and the previous selection stays.
		if (index < 0 || index >= dataList.size()) {
			return;
		}
		selected = index;
		moveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is used as given whatever the spec mode, so a wrap-content width takes all the
		// space offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With the defaults, 40 dp × 5 rows = 200 dp is requested, then clipped or replaced
		// according to the parent's spec.
		int height = resolveSize((int) (unitHeight * itemNumber), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// One extra row is drawn on each side, so rows sliding in during a drag are already
		// painted. With 5 rows, i runs from −3 to 3.
		int half = itemNumber / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (index < 0 || index >= dataList.size()) {
				continue;
			}
			float y = centerY + i * unitHeight + moveLen;
			boolean isSelected = i == 0;
			textPaint.setColor(isSelected ? selectedTextColor : normalTextColor);
			textPaint.setTextSize(isSelected ? selectedTextSize : normalTextSize);
			FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting the average of ascent and descent centres the text vertically on y.
			canvas.drawText(dataList.get(index), x, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
		// 选中行上下两条线
		canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, linePaint);
		// The lines sit half a row above and below the centre, framing the selected row.
		canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, linePaint);
		// 上下遮罩
		if (maskHeight > 0) {
			// The mask strips are drawn after the text, so they lighten the rows beneath them.
			canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
			canvas.drawRect(0, getHeight() - maskHeight, getWidth(), getHeight(), maskPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable || dataList.isEmpty()) {
			// Returning true here still consumes the gesture, so parents do not receive it.
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downSelected = selected;
			if (getParent() != null) {
				// This keeps scrolling parents from stealing the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			int old = selected;
			// 往下拖选上一项，往上拖选下一项
			while (moveLen > unitHeight / 2 && selected > 0) {
				// A single move event can step over several rows. At either end the offset keeps
				// growing unchecked.
				selected--;
				moveLen -= unitHeight;
			}
			while (moveLen < -unitHeight / 2 && selected < dataList.size() - 1) {
				selected++;
				moveLen += unitHeight;
			}
			if (old != selected && onSelectListener != null) {
				// selecting fires once per move event, reporting the latest index, not each row
				// passed.
				onSelectListener.selecting(selected, dataList.get(selected));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing snaps the current row back to the centre.
			moveLen = 0;
			invalidate();
			if (selected == downSelected) {
				break;
			}
			// 不允许停在空项上
			if (noEmpty && dataList.get(selected).trim().length() == 0) {
				// The selection stays on the blank entry, but no endSelect is sent.
				return true;
			}
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, dataList.get(selected));
			}
			break;
		}
		return true;
	}

	public interface OnSelectListener {
		/** 松手后选中项 */
		public void endSelect(int id, String text);

		/** 拖动中选中项变化 */
		public void selecting(int id, String text);
	}
}
