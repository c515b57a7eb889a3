/*
 * Draws a live bar chart of snoring samples, then freezes it into a horizontally draggable history
 * once recording stops. setBars appends one sample per call and posts a redraw. onDraw rebuilds an
 * offscreen bitmap from the grid drawn by init, one bar per sample and a time ruler that slides
 * left once time exceeds 300. While live, left-half snapshots are appended to mImage through
 * add2Bitmap as the ruler advances. A setBars call with is_stop true makes the next draw add the
 * final part, clear the samples and switch to frozen mode, where onTouchEvent turns drags into an
 * offset clamped to that history.
 */
package com.quasafen.earwornsnoring.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MonitorBarGraph extends HorizontalScrollView{

	private Paint mPaint = new Paint();
	private Rect mRectangle = null;
	private Bitmap mFullImage, mImage;
	private boolean mShouldUpdate = false;
	private Context mContext = null;
	private float maxValue = 25, line_with;
	private boolean is_one_time = true, flag = false;
	private float touch_x, dis;
	private float title_x = 0;
	private float m_move_x = 0;
	private int title_count = 0;
	/**
	 * One map per sample with snoring, stop_snoring and color strings; the oldest is dropped as
	 * soon as the size reaches 300, so at most 299 are kept.
	 */
	private List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private float barWidth = 1, usableHeight, leftPadding, topPadding, padding;
	private Bitmap mTwoImage;
	private Bitmap mThreeImage;
	/**
	 * is_stop is the caller's latest stop request; is_stoped is set by onDraw once the history is
	 * assembled and selects the frozen drawing branch.
	 */
	private boolean is_stoped = false, is_stop = false;
	private float move_x;
	private TypefaceUtil type;
	private long time;
	/**
	 * Count of half-width strips already appended to mImage; reset to 0 when recording stops.
	 */
	private int n = 0;

	public MonitorBarGraph(Context context) {
		super(context);
		mContext = context;
	}

	public MonitorBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Samples above max are clipped to full height in onDraw, and a null color falls back to the
	 * default blue. Resetting is_one_time makes the next rebuild redraw the grid and the ruler.
	 */
	public void setBars(int snoring, int stop_snoring, float max,
			long times, String color, boolean is_stop) {
		maxValue = max;
		time = times;
		mShouldUpdate = true;
		is_one_time = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("snoring", String.valueOf(snoring));
		map.put("stop_snoring", String.valueOf(stop_snoring));
		if (color != null) {
			map.put("color", color);
		}else {
			map.put("color", "#2488e3");
		}
		lists.add(map);
		if (lists.size() == 300) {
			lists.remove(0);
		}
		// The typeface is created once, only for Chinese locales, and is used for the ruler
		// labels.
		if (isZh() && type == null) {
			type = new TypefaceUtil(mContext);
			mPaint.setTypeface(type.getEnglish());
		}
		this.is_stop = is_stop;
		// New live samples after a frozen period return onDraw to live mode.
		if (!is_stop) {
			is_stoped = false;
		}
		postInvalidate();

	}
	
	private boolean isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}


	@SuppressLint("DrawAllocation")
	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas screen) {
		if (is_stoped) {
			mFullImage = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(mFullImage);
			
			// With no drag, dis and move_x are 0, so the strip is shifted by -m_move_x and its
			// right end, the newest data, shows; dragging right moves it toward offset 0, the
			// oldest data.
			float paint_x = move_x-m_move_x+dis;
			
			if (paint_x>0) {
				paint_x = 0;
			}else if (paint_x<-m_move_x) {
				paint_x = -m_move_x;
			}
			
			
			bitmapCanvas.drawBitmap(mImage, paint_x, 0, null);
			screen.drawBitmap(mFullImage, 0, 0, null);
		} else {
			// Rebuilt only when a sample or setTruemShouldUpdate asked for it, and only once
			// layout has given the view a size.
			if (mFullImage == null || mShouldUpdate) {
				if (getWidth() > 0 && getHeight() > 0) {
					mFullImage = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(mFullImage);
					bitmapCanvas.drawColor(Color.TRANSPARENT);

					init(bitmapCanvas);

					mRectangle = new Rect();
					int bars = lists.size();

					//画波峰波谷图
					for (int i = 0; i < bars; i++) {
						int snoring = Integer.parseInt(lists.get(i).get(
								"snoring"));
						int stop_snoring = Integer.parseInt(lists.get(i).get(
								"stop_snoring"));
						String color = lists.get(i).get("color");
						float step;
						// With maxValue 25, a value of 10 fills 40 percent of usableHeight and 30
						// fills all of it.
						if (snoring / maxValue > 1f) {
							step = 1;
						} else {
							step = snoring / maxValue;
						}

						// barWidth is a 600th of the width, so with width 1200 each bar is 2
						// pixels and bar 299 ends at x 600, the middle.
						int left = (int) (padding + leftPadding + i * barWidth);
						int top = (int) (getHeight() - usableHeight * step);
						int right = (int) (padding + leftPadding + (i + 1)
								* barWidth);
						int bottom = getHeight();

						mRectangle.set(left, top, right, bottom);

						mPaint.setColor(Color.parseColor(color));
						mPaint.setAlpha(255);

						//只绘制左半部分中的数据
						if (snoring != 0 && left < (getWidth()+leftPadding)/2) {
							//绘制打鼾数据
							bitmapCanvas.drawRect(mRectangle, mPaint);
	
							// The red stop_snoring bar shares the same bottom and is only drawn
							// over a nonzero snoring bar; zero snoring leaves a gap.
							mRectangle = new Rect();
							if (stop_snoring / maxValue > 1f) {
								step = 1;
							} else {
								step = stop_snoring / maxValue;
							}
							top = (int) (getHeight() - usableHeight * step);
							mPaint.setColor(Color.parseColor("#fc5756"));
							if (stop_snoring != 0) {
								//绘制呼吸暂停数据
								mRectangle.set(left, top, right, bottom);
								bitmapCanvas.drawRect(mRectangle, mPaint);
							}
						}
						// Cleared inside the loop, so an empty list leaves the flag set and the
						// next draw rebuilds again.
						mShouldUpdate = false;
					}
					
					//绘制时间线条
					if (time>300) {
						// With width 1200, barWidth is 2 and line_with 48; for time 348, title_x =
						// 696 - 600 = 96 pixels of scroll and title_count = 48 / 24 = 2 whole tick
						// intervals.
						title_x = time*barWidth-(getWidth()-leftPadding)/2;
						title_count = (int) (time-300)/24;
						// flag is never cleared in this class, so the ruler is redrawn on every
						// rebuild from here on.
						flag = true;
					}
					if (is_one_time || flag) {
						is_one_time = false;
						// Draws 26 ticks starting at title_count, each shifted left by title_x.
						// Every fifth tick is taller and gets the label for i*24, centred 2.5
						// intervals to its right and skipped if it would start left of
						// leftPadding.
						for (int i = 0 + title_count; i < 26 + title_count; i++) {
							mPaint.setStrokeWidth(0.5f	* mContext.getResources().getDisplayMetrics().density);
							float top = 0;
							if (i % 5 != 0) {
								top = (topPadding * 3 / 4);
							} else {
								top = topPadding / 3;
								mPaint.setColor(Color.parseColor("#654545"));
								mPaint.setTextSize(13* mContext.getResources().getDisplayMetrics().density);
								if (leftPadding + (i + 2.5f) * line_with
										- mPaint.measureText(DateUtil
												.getMSTime(Long
														.valueOf(i * 120 / 5))) / 2
										- title_x > leftPadding) {
									bitmapCanvas.drawText(
											DateUtil.getMSTime(Long
													.valueOf(i * 120 / 5)),
											leftPadding + (i + 2.5f) * line_with
													- mPaint.measureText(DateUtil.getMSTime(Long.valueOf(i*120/5)))/2 - title_x, topPadding / 2 + 3
													* mContext.getResources()
															.getDisplayMetrics().density, mPaint);
								}
							}
							mPaint.setColor(Color.parseColor("#654545"));
							bitmapCanvas.drawLine(leftPadding + i * line_with-title_x,
									topPadding, leftPadding + i * line_with-title_x,
									top, mPaint);
						}

					}
				}			
				
			}

			if (mFullImage != null) {
				if (is_stop) {
					System.out.println(n);
					if (title_x == 0 || n == 0) {
						mImage = mFullImage;
					} else {
						// Copies mFullImage from x = w/2 - r to its right edge, where r = title_x
						// mod w/2; with width 1200 and title_x 700, r is 100 and the strip is 700
						// pixels wide.
						mThreeImage = Bitmap.createBitmap(
								(int) ((float) getWidth() / 2 + title_x
										% ((float) getWidth() / 2)),
								getHeight(), Bitmap.Config.ARGB_8888);
						Canvas bitmapCanvas = new Canvas(mThreeImage);
						bitmapCanvas.drawBitmap(mFullImage, title_x
								% ((float) getWidth() / 2) - (float) getWidth() / 2, 0, null);
						mImage = add2Bitmap(mImage, mThreeImage);
					}

					is_stoped = true;
					n = 0;
					lists.clear();
					// The final ruler offset becomes the drag range that onTouchEvent and the
					// frozen branch keep dis and move_x within.
					m_move_x = title_x;
					title_x = 0;
					title_count = 0;
					dis = 0;
					move_x = 0;


					screen.drawBitmap(mImage, -m_move_x, 0, null);
				}else if (title_x>0&&(int)(title_x*2)/getWidth() >= n) {
					//将此时mFullImage保存
					System.out.println(n);
					// Runs first when title_x becomes positive, then whenever title_x*2/width in
					// integer division reaches n: with width 1200, at title_x 600, 1200 and so on.
					mTwoImage = Bitmap.createBitmap((int) ((getWidth() + leftPadding)/2),
							getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(mTwoImage);
					bitmapCanvas.drawBitmap(mFullImage, leftPadding-barWidth, 0, null);
					if (n == 0) {
						mImage = mTwoImage;
					}else {
						mImage = add2Bitmap(mImage, mTwoImage);
					}
					n ++;
					screen.drawBitmap(mFullImage, 0, 0, null);
				}else {
					screen.drawBitmap(mFullImage, 0, 0, null);
				}
			}

		}

	}

	
	
	/**
	 * Consumes every event but reacts only after a stop. dis holds the committed drag and move_x
	 * the one in progress; if their sum leaves 0..m_move_x both are pinned and touch_x reset, so
	 * the drag resumes from the bound.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (is_stop) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_x = event.getX();
				break;
			case MotionEvent.ACTION_UP:

				// On release the in-progress move is clamped the same way and folded into dis.
				if (dis + move_x < 0) {
					dis = 0;
					move_x = 0;

				} else if (dis + move_x > m_move_x) {
					dis = m_move_x;
					move_x = 0;
				}
				dis +=move_x;
				move_x = 0;

				break;
			case MotionEvent.ACTION_MOVE:
				move_x = event.getX() - touch_x;
				if (dis + move_x < 0) {
					dis = 0;
					move_x = 0;
					touch_x = event.getX();

				} else if (dis + move_x > m_move_x) {
					dis = m_move_x;
					move_x = 0;
					touch_x = event.getX();
				}

				break;
			default:
				break;
			}
			postInvalidate();
		}
		return true;
	}

	/**
	 * The result is as wide as both inputs together and as tall as the taller; neither input is
	 * recycled here.
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {  
        int width = first.getWidth() + second.getWidth();  
        int height = Math.max(first.getHeight(), second.getHeight());  
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(result);  
        canvas.drawBitmap(first, 0, 0, null);  
        canvas.drawBitmap(second, first.getWidth(), 0, null);  
        return result;  
    }  
	
	
	/**
	 * The body only runs while is_one_time is set. It draws lines at 1/5 and 3/5 of the area below
	 * topPadding, at the top edge and at topPadding, a darker bottom line, and fits 600 bars and
	 * 25 tick intervals to the width.
	 */
	private void init(Canvas canvas) {
		if (is_one_time) {
			padding =0* mContext.getResources().getDisplayMetrics().density;
			// 顶部边距
			topPadding = 50 * mContext.getResources().getDisplayMetrics().density;
			leftPadding = 0 * mContext.getResources().getDisplayMetrics().density;
			usableHeight = getHeight() - topPadding;
			mPaint.setColor(Color.parseColor("#25100b09"));
			mPaint.setStrokeWidth(1
					* mContext.getResources().getDisplayMetrics().density / 2);
			mPaint.setAntiAlias(true);
			canvas.drawLine(0, (topPadding + (getHeight() - topPadding) / 5),
					getWidth(),
					(topPadding + (getHeight() - topPadding) / 5), mPaint);
			canvas.drawLine(0,
					(topPadding + (getHeight() - topPadding) * 3 / 5),
					getWidth(),
					(topPadding + (getHeight() - topPadding) * 3 / 5), mPaint);
			canvas.drawLine(0, 0, getWidth(), 0, mPaint);
			canvas.drawLine(0, topPadding, getWidth(), topPadding, mPaint);
			mPaint.setColor(Color.parseColor("#80100b09"));
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
			barWidth = (getWidth() - leftPadding) / 600;
			// 每一条竖线横向间距
			line_with = (getWidth() - leftPadding) / 25;
		}

	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes straight to onTouchEvent, bypassing the scroll view's own scrolling and
		// any children.
		return onTouchEvent(ev);
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {

	}
	@SuppressWarnings("deprecation")
	public void setTruemShouldUpdate() {
		// Forces a rebuild without a new sample; is_one_time is not reset, so the grid is skipped
		// and the ruler is drawn only if flag is set.
		mShouldUpdate = true;
		postInvalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// mImage can be the same bitmap as mFullImage, in which case it must not be recycled here.
		if (mFullImage != null && mFullImage != mImage) {
			mFullImage.recycle();
		}
		mFullImage = null;
		super.onDetachedFromWindow();
	}

	public interface OnBarClickedListener {
		public void onClick(int barIndex);
	}
}
