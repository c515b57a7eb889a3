/*
 * Draws a line chart with one shared Paint. It draws the grid and y labels from totalvalue and
 * pjvalue, then the two axes with their captions and the x labels taken from list_snoring. Finally
 * it draws each series as a polyline or a curve, with a dot at every point. The plot area is the
 * view minus 40dp on the left, 15dp on the right, and margint and marginb dp at top and bottom;
 * values map linearly from 0..total onto it. The setters and SetTuView only store state and call
 * postInvalidate, so onDraw always reads the latest values.
 */
package com.quasafen.earwornsnoring.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.quasafen.earwornsnoring.entity.Bar;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.List;
import java.util.Locale;

/**
 * 趋势图：打鼾、止鼾、未止鼾三条折线（或曲线）。
 * The y axis runs from 0 to totalvalue with a grid line every pjvalue; each list holds one point
 * per x step, labelled with the Bar's name (empty names get no label). margint and marginb are
 * the top and bottom margins in dp.
 */
public class MyChartView extends View {

	public enum Mstyle {
		Line, Curve
	}

	private static final int COLOR_SNORING = Color.parseColor("#2488e3");
	private static final int COLOR_STOP_SNORING = Color.parseColor("#3cbf8a");
	private static final int COLOR_STOP_NO_SNORING = Color.parseColor("#fc5756");

	private Context mContext;
	/**
	 * A single Paint serves all drawing: each step sets colour, style and width before use, and
	 * drawSeries leaves it in FILL style.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Created only once, on the first SetTuView call under a zh locale.
	 */
	private TypefaceUtil type;
	private Mstyle mstyle = Mstyle.Line;
	private List<Bar> list_snoring;
	private List<Bar> list_stop_snoring;
	private List<Bar> list_stop_no_snoring;
	private int totalvalue = 50;
	private int pjvalue = 5;
	private String xstr = "";
	private String ystr = "";
	private boolean isylineshow = false;
	private int margint = 20;
	private int marginb = 50;

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Sets the three series, the y range and grid step, the axis captions and whether a vertical
	 * grid line is drawn at every x step.
	 */
	public void SetTuView(List<Bar> list_snoring, List<Bar> list_stop_snoring,
			List<Bar> list_stop_no_snoring, int totalvalue, int pjvalue,
			String xstr, String ystr, boolean isylineshow) {
		this.list_snoring = list_snoring;
		this.list_stop_snoring = list_stop_snoring;
		this.list_stop_no_snoring = list_stop_no_snoring;
		this.totalvalue = totalvalue;
		this.pjvalue = pjvalue;
		this.xstr = xstr;
		this.ystr = ystr;
		this.isylineshow = isylineshow;
		// Only zh locales get the typeface from getEnglish; other locales keep the paint's
		// default.
		if (isZh() && type == null) {
			type = new TypefaceUtil(mContext);
			mPaint.setTypeface(type.getEnglish());
		}
		// postInvalidate may be called from any thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = mContext.getResources().getDisplayMetrics().density;
		float scaled = mContext.getResources().getDisplayMetrics().scaledDensity;
		float left = 40 * density;
		float right = getWidth() - 15 * density;
		float top = margint * density;
		float bottom = getHeight() - marginb * density;
		float usableHeight = bottom - top;
		// A view too small for the plot area draws nothing.
		if (right <= left || usableHeight <= 0) {
			return;
		}
		// total is at least 1, so the value-to-y divisions never divide by zero.
		int total = totalvalue > 0 ? totalvalue : 1;
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(10 * scaled);

		// 横向网格线和纵轴刻度
		if (pjvalue > 0) {
			// With total 50 and pjvalue 5 there are 11 lines, at 0, 5, ..., 50; with total 52 the
			// last line sits at 50, below the top.
			for (int v = 0; v <= total; v += pjvalue) {
				float y = bottom - usableHeight * v / total;
				mPaint.setColor(Color.parseColor("#25100b09"));
				mPaint.setStrokeWidth(density / 2);
				canvas.drawLine(left, y, right, y, mPaint);
				mPaint.setColor(Color.parseColor("#80130c0d"));
				String label = String.valueOf(v);
				// The label is right-aligned 5dp left of the y axis, and the +4sp offset lowers it
				// toward the line's centre.
				canvas.drawText(label, left - 5 * density
						- mPaint.measureText(label), y + 4 * scaled, mPaint);
			}
		}
		// 坐标轴
		mPaint.setColor(Color.parseColor("#80130c0d"));
		mPaint.setStrokeWidth(density);
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		if (ystr != null) {
			canvas.drawText(ystr, left + 5 * density, top + 10 * scaled, mPaint);
		}
		if (xstr != null) {
			canvas.drawText(xstr, right - mPaint.measureText(xstr), bottom - 5
					* density, mPaint);
		}

		// 横轴标签和纵向网格线
		List<Bar> labels = list_snoring;
		if (labels != null && labels.size() > 0) {
			// A single point sits on the y axis, because step is 0.
			float step = labels.size() > 1 ? (right - left) / (labels.size() - 1) : 0;
			for (int i = 0; i < labels.size(); i++) {
				float x = left + step * i;
				if (isylineshow) {
					mPaint.setColor(Color.parseColor("#25100b09"));
					mPaint.setStrokeWidth(density / 2);
					canvas.drawLine(x, top, x, bottom, mPaint);
				}
				String name = labels.get(i).getName();
				if (name != null && name.length() > 0) {
					mPaint.setColor(Color.parseColor("#80130c0d"));
					float w = mPaint.measureText(name);
					// The label is centred on its x, then clamped so the text stays inside the
					// view.
					float tx = Math.min(Math.max(x - w / 2, 0), getWidth() - w);
					canvas.drawText(name, tx, bottom + 18 * scaled, mPaint);
				}
			}
		}

		// Series drawn later lie on top, so not-stopped lies over stopped, which lies over
		// snoring.
		drawSeries(canvas, list_snoring, COLOR_SNORING, left, right, bottom,
				usableHeight, total, density);
		drawSeries(canvas, list_stop_snoring, COLOR_STOP_SNORING, left, right,
				bottom, usableHeight, total, density);
		drawSeries(canvas, list_stop_no_snoring, COLOR_STOP_NO_SNORING, left,
				right, bottom, usableHeight, total, density);
	}

	/**
	 * One series as a polyline (Line) or a smooth curve through the points (Curve); values are
	 * clamped to 0..total.
	 */
	private void drawSeries(Canvas canvas, List<Bar> bars, int color, float left,
			float right, float bottom, float usableHeight, int total, float density) {
		if (bars == null || bars.size() == 0) {
			return;
		}
		int n = bars.size();
		float step = n > 1 ? (right - left) / (n - 1) : 0;
		float[] xs = new float[n];
		float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			// Values outside 0..total are clamped to the plot edges.
			float value = Math.max(0, Math.min(bars.get(i).getValue(), total));
			xs[i] = left + step * i;
			ys[i] = bottom - usableHeight * value / total;
		}
		Path path = new Path();
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < n; i++) {
			if (mstyle == Mstyle.Curve) {
				// Both control points sit at the middle x, at the previous and next y, so the
				// curve leaves and enters each point flat. From (0,100) to (40,60) the controls
				// are (20,100) and (20,60).
				float cx = (xs[i - 1] + xs[i]) / 2;
				path.cubicTo(cx, ys[i - 1], cx, ys[i], xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * density);
		canvas.drawPath(path, mPaint);
		// The points are filled dots of radius 2.5dp in the series colour.
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(xs[i], ys[i], 2.5f * density, mPaint);
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// True for the zh language code whatever the country.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Each setter stores its value and schedules a redraw; onDraw applies the same guards to these
	 * values as to those from SetTuView.
	 */
	public void setTotalvalue(int totalvalue) {
		this.totalvalue = totalvalue;
		postInvalidate();
	}

	public void setPjvalue(int pjvalue) {
		this.pjvalue = pjvalue;
		postInvalidate();
	}

	public void setList_snoring(List<Bar> list_snoring) {
		this.list_snoring = list_snoring;
		postInvalidate();
	}

	public void setList_stop_snoring(List<Bar> list_stop_snoring) {
		this.list_stop_snoring = list_stop_snoring;
		postInvalidate();
	}

	public void setList_stop_no_snoring(List<Bar> list_stop_no_snoring) {
		this.list_stop_no_snoring = list_stop_no_snoring;
		postInvalidate();
	}

	public void setMargint(int margint) {
		this.margint = margint;
		postInvalidate();
	}

	public void setMarginb(int marginb) {
		this.marginb = marginb;
		postInvalidate();
	}

	public void setMstyle(Mstyle mstyle) {
		this.mstyle = mstyle;
		postInvalidate();
	}
}
