/*
 * Draws a bar chart of timed bar groups into a cached bitmap and overlays a touch-driven cursor
 * line with a popup showing the time under the finger. setBars stores two parallel lists of bar
 * groups, the axis labels and the scale maximum, then sets mShouldUpdate and requests a redraw.
 * onDraw then rebuilds mFullImage (background from init, the bars, the start and end labels) and
 * records each group's pixel span in list_map. A touch inside the plotting band updates x and sets
 * isShowmLine, so the next onDraw draws the cursor and popup onto a fresh copy of mFullImage. A
 * fast leftward swipe opens TrendActivity.
 */
package com.quasafen.earwornsnoring.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.TrendActivity;
import com.quasafen.earwornsnoring.entity.Bar;
import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DetailBarGraph extends View {

	/**
	 * Base size for the popup text, which onDraw multiplies by 1.2 and by scaledDensity.
	 */
	private static final int AXIS_LABEL_FONT_SIZE = 12;
	/**
	 * In each group only the bars between the first and the last are drawn; the first and last
	 * only fix the group's pixel span.
	 */
	private List<ArrayList<Bar>> lists = new ArrayList<ArrayList<Bar>>();
	/**
	 * Parallel to lists by index; every bar here is drawn, placed relative to this group's own
	 * first bar.
	 */
	private List<ArrayList<Bar>> lists2 = new ArrayList<ArrayList<Bar>>();
	private Paint mPaint = new Paint();
	private Rect mRectangle = null;
	private boolean mShouldUpdate = false;
	private Context mContext = null;
	private String startTime;
	private String endTime;
	/**
	 * Bar values are divided by this to get a height fraction, which is capped at 1.
	 */
	private float maxValue = 1500;
	private float barWidth = 1;
	/**
	 * Vertical limits of the touch band, set in init; touches outside it hide the cursor.
	 */
	private float touch_end_height;
	private float touch_start_height;
	private boolean flag = true;
	private TypefaceUtil type;
	/**
	 * Chart without the cursor, rebuilt only while mShouldUpdate is set.
	 */
	private Bitmap mFullImage;
	private float leftPadding;
	private float bottomPadding;
	private float usableHeight;
	private NinePatchDrawable popup = null;
	private float padding;
	private int selectPadding;

	/**
	 * Cursor position in pixels; -1 hides it.
	 */
	private float x;
	private Bitmap mTwoImage;
	private long total_time;
	private SlidingMenu mMenu;

	private boolean isShowmLine = false;
	/**
	 * One map per group, with keys start_time and end_time holding pixel x positions.
	 */
	private List<HashMap<String, Integer>> list_map;

	/**
	 * On ACTION_DOWN these hold the start x and timestamp; on ACTION_UP they become the distance
	 * and the elapsed milliseconds.
	 */
	float dis = 1;
	long time = 1;

	public DetailBarGraph(Context context) {
		super(context);
		mContext = context;
	}

	public DetailBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * lists2 must have at least as many groups as lists, because onDraw reads lists2.get(i) for
	 * each group index.
	 */
	public void setBars(List<ArrayList<Bar>> lists,
			List<ArrayList<Bar>> lists2, String startTime, String endTime, float maxValue,SlidingMenu mMenu,long total_time) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.maxValue = maxValue;
		this.mMenu = mMenu;
		this.total_time = total_time;
		this.lists = lists;
		this.lists2 = lists2;
		list_map = new ArrayList<HashMap<String,Integer>>();
		mShouldUpdate = true;
		postInvalidate();

		// The typeface is created and applied only once, the first time a Chinese locale is seen.
		if (isZh()&&type == null) {
			type = new TypefaceUtil(mContext);
			mPaint.setTypeface(type.getEnglish());
		}
	}

	/**
	 * True when the locale's language code ends with "zh".
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas screen) {
		if (mShouldUpdate) {
			if (mFullImage == null || mShouldUpdate) {
				// With no size yet nothing is built and mShouldUpdate stays true, so the next draw
				// tries again.
				if (getWidth() > 0 && getHeight() > 0) {
					mFullImage = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(mFullImage);
					canvas.drawColor(Color.TRANSPARENT);
					// init must run first, because the width and position formulas below use the
					// paddings it sets.
					init(canvas);
					int count = 0;
					for(int i=0;i<lists.size();i++){
						count = count +lists.get(i).size();
					}
					// each bar column stands for four time units
					barWidth = (getWidth() - leftPadding - padding * 2 * count
							- (lists.size() - 1) * selectPadding)
							/ (total_time / 4);
					// total_time / 4 is integer division. Example: width 1080 px, density 3
					// (leftPadding 150), two groups (selectPadding 60), total_time 480 gives
					// (1080-150-60)/120 = 7.25, which is capped to 6 px.
					if (barWidth > 2 * mContext.getResources()
							.getDisplayMetrics().density) {
						barWidth = 2 * mContext.getResources()
								.getDisplayMetrics().density;
					}

					mRectangle = new Rect();

					// Column offset of the current group: the sum of the spans of all earlier
					// groups.
					long scount = 0;
					list_map.clear();
					for (int i = 0; i < lists.size(); i++) {
						HashMap<String, Integer> map = new HashMap<String, Integer>();
						List<Bar> mBars = lists.get(i);
						for (int j = 0; j < mBars.size(); j++) {
							Bar bar = mBars.get(j);
							float height = 0;
							int start = 0;
							int right =0;
							long count1 = scount + DateUtil.getCount(mBars.get(0)
									.getName(), bar.getName());
							if (j == 0) {
								System.out.println("scount : "+count1);
								// Example of the x formula with padding 0: count1 10, barWidth 6,
								// leftPadding 150, group 1 (selectPadding 60) gives 60+150+60 =
								// 270.
								map.put("start_time",(int) (padding * 2 * count1
										+ padding + barWidth * count1 + leftPadding
										+ selectPadding * i));
								// A one-bar group has no last bar to set end_time, so the end is
								// taken here.
								if(mBars.size() == 1){
									map.put("end_time",(int) (padding * 2 * count1
											+ padding + barWidth * (1 + count1) + leftPadding
											+ selectPadding * i));
								}
							} else if (j == mBars.size() - 1) {

								System.out.println("ecount : "+count1);
								map.put("end_time",(int) (padding * 2 * count1
										+ padding + barWidth * (1 + count1) + leftPadding
										+ selectPadding * i));
							} else {
								if (bar.getValue() / maxValue > 1) {
									height = 1;
								} else {
									height = bar.getValue() / maxValue;
								}
								start = (int) (padding * 2 * count1 + padding
										+ barWidth * count1 + leftPadding
										+ selectPadding * i);
								// The right edge reaches half a dp past the column's end.
								right = (int) (padding * 2 * count1 + padding
										+ barWidth * (1 + count1) + leftPadding
										+ selectPadding * i + .5f
										* mContext.getResources()
												.getDisplayMetrics().density);
								mRectangle.set(
										start,
										(int) (getHeight() - bottomPadding - usableHeight
												* height),
										right,
										(int) (getHeight() - bottomPadding));
								mPaint.setColor(bar.getColor());
								mPaint.setAlpha(255);
								// The rectangle and colour are set first, but a zero value draws
								// nothing.
								if (bar.getValue() == 0)
									continue;
								canvas.drawRect(mRectangle, mPaint);
							}
						}
						list_map.add(map);
						List<Bar> mBars2 = lists2.get(i);
						for (Bar bar : mBars2) {
							float height = 0;
							int start = 0;
							int right = 0;
							if (bar.getValue() / maxValue > 1) {
								height = 1;
							} else {
								height = bar.getValue() / maxValue;
							}
							long count1 = scount + DateUtil.getCount(mBars2.get(0)
									.getName(), bar.getName());
							start = (int) (padding * 2 * count1 + padding
									+ barWidth * count1 + leftPadding
									+ selectPadding * i);
							right = (int) (padding * 2 * count1 + padding
									+ barWidth * (1 + count1) + leftPadding
									+ selectPadding * i + .5f
									* mContext.getResources()
											.getDisplayMetrics().density);
							mRectangle.set(
									start,
									(int) (getHeight() - bottomPadding - usableHeight
											* height), right,
									(int) (getHeight() - bottomPadding));
							mPaint.setColor(bar.getColor());
							mPaint.setAlpha(255);
							if (bar.getValue() == 0)
								continue;
							canvas.drawRect(mRectangle, mPaint);
						}
						// Moves the offset on by this group's span, from its first bar's name to
						// its last.
						scount = scount +DateUtil.getCount(mBars.get(0)
								.getName(), mBars.get(mBars.size()-1).getName());
					}

					mPaint.setColor(Color.parseColor("#80130c0d"));
					mPaint.setStrokeWidth(1
							* mContext.getResources().getDisplayMetrics().density);
					mPaint.setTextSize(18f
							* mContext.getResources().getDisplayMetrics().scaledDensity);
					// Both labels share a baseline 13 sp above the bottom; the end label is
					// right-aligned 5 sp from the right edge.
					int y = (int) (getHeight() - 13
							* mContext.getResources().getDisplayMetrics().scaledDensity);
					int x = (int) (leftPadding + 5f
							* mContext.getResources().getDisplayMetrics().scaledDensity);
					canvas.drawText(startTime, x, y, mPaint);
					x = (int) (getWidth() - mPaint.measureText(endTime) - 5f
							* mContext.getResources().getDisplayMetrics().scaledDensity);
					canvas.drawText(endTime, x, y, mPaint);
					// Cleared only after a full render, so later draws take the cursor branch.
					mShouldUpdate = false;
				}
			}
			if(mFullImage != null){
				screen.drawBitmap(mFullImage, 0f, 0f, null);
				// Resets mTwoImage to a plain copy, which removes any earlier cursor.
				mTwoImage = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mTwoImage);
				canvas.drawBitmap(mFullImage, 0, 0, null);
			}
		} else {
			if (isShowmLine) {

				// A cursor in the left margin is set to -1, so its line sits off-screen and no
				// popup is drawn.
				if(x<leftPadding){
					x=-1;
				}

				mPaint.setColor(Color.parseColor("#501e140f"));
				// Top of the cursor line, 10 dp above the top of the bar area.
				int lineHeight = (int) (getHeight() - bottomPadding
						- usableHeight - 10 * mContext.getResources()
						.getDisplayMetrics().density);
				mTwoImage = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mTwoImage);
				canvas.drawBitmap(mFullImage, 0, 0, null);

				canvas.drawLine(x, getHeight() - bottomPadding, x, lineHeight,
						mPaint);
				popup = (NinePatchDrawable) getResources().getDrawable(
						R.drawable.exercise_graph_pop);
				if (x != -1) {
					float mPadding = 5 * mContext.getResources()
							.getDisplayMetrics().density;
					mPaint.setColor(Color.parseColor("#ffffff"));
					mPaint.setStrokeWidth(1
							* mContext.getResources().getDisplayMetrics().density);
					mPaint.setAntiAlias(true);
					mPaint.setTextSize(AXIS_LABEL_FONT_SIZE * 1.2f
							* mContext.getResources().getDisplayMetrics().scaledDensity);
					Rect r2 = new Rect();
					// Bounds are measured over the first character only, so with is half that
					// character's width plus half the full text width.
					mPaint.getTextBounds(
							DateUtil.getAddHMTime(Long.valueOf((long) (4 * (x - leftPadding)
									/ barWidth)), startTime), 0, 1, r2);
					int with = (int) ((r2.right - r2.left)
							/ 2 + mPaint.measureText(DateUtil.getAddHMTime(Long.valueOf((long) (4 * (x - leftPadding) / barWidth)),
									startTime)) / 2);
					int right = (int) (x
							+ with + mPadding);
					int left = (int) (x
							- with - mPadding);
					int ax = (int) (x- with);
					int ay = (int) (lineHeight - mPadding);
					// Pins the popup to the right edge when it would overflow.
					if (x + with + mPadding > getWidth()) {
						right = getWidth();
						left = (int) (getWidth()-with*2-2*mPadding);
						ax = (int) (getWidth()-mPadding-with*2);
					}
					// Applied after the right-edge check, so on a narrow view the left-margin
					// clamp wins.
					if (x - with - mPadding < leftPadding) {
						right = (int) (leftPadding + with * 2 + mPadding
								* 2);
						left = (int) (leftPadding);
						ax = (int) (leftPadding+mPadding);
					}
					popup.setBounds(left, (int) (lineHeight - (r2.bottom - r2.top)
							- 2 * mPadding), right, lineHeight);
					popup.draw(canvas);
					String start = null;
					float from = leftPadding;
					// Later groups overwrite earlier matches. A cursor inside a group counts from
					// that group's first bar. A cursor in the gap after a group counts from that
					// group's last bar, one barWidth before its end.
					for(int i=0;i<list_map.size();i++){
						System.out.println(list_map.get(i).get("start_time")+":"+list_map.get(i).get("end_time"));
						if(x >= list_map.get(i).get("start_time")&&x <=list_map.get(i).get("end_time")){
							start = lists.get(i).get(0).getName();
							from = list_map.get(i).get("start_time");
						}else if(i>0&&x>list_map.get(i-1).get("end_time")&&x<list_map.get(i).get("start_time")){
							start = lists.get(i-1).get(lists.get(i-1).size()-1).getName();
							from = list_map.get(i-1).get("end_time") - barWidth;
						}
					}
					// A cursor outside every group and gap falls back to the chart's start label.
					if( start == null){
						start = startTime;
					}
					canvas.drawText((DateUtil.getAddHMTime(Long.valueOf((long) (4 * (x - from) / barWidth)),
							start)), ax, ay, mPaint);
				}else{
					popup.setBounds(0, 0, 0, 0);
				}
				// Reset, so later draws without a new touch reuse mTwoImage unchanged.
				isShowmLine = false;
			}
			if(mTwoImage != null)
			screen.drawBitmap(mTwoImage, 0f, 0f, null);
		}
	}

	/**
	 * Converts the dp layout constants to pixels and paints the static background. Example: height
	 * 900 at density 3 gives bottomPadding 120 and usableHeight 900-120-150 = 630. It draws
	 * gridlines at 50 dp and at the middle of the bar area, the bottom band, and the left label
	 * panel.
	 */
	private void init(Canvas canvas) {
		padding = 0 * mContext.getResources().getDisplayMetrics().density;
		selectPadding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
		bottomPadding = 40 * mContext.getResources().getDisplayMetrics().density;
		leftPadding = 50 * mContext.getResources().getDisplayMetrics().density;
		usableHeight = (getHeight() - bottomPadding) - 50
				* mContext.getResources().getDisplayMetrics().density;
		// The touch band is exactly the bar area, from the top gridline to the bottom band.
		touch_end_height = getHeight() - bottomPadding;
		touch_start_height = touch_end_height - usableHeight;
		mPaint.setColor(Color.parseColor("#25100b09"));
		mPaint.setStrokeWidth(1
				* mContext.getResources().getDisplayMetrics().density / 2);
		mPaint.setAntiAlias(true);
		canvas.drawLine(
				0,
				50 * mContext.getResources().getDisplayMetrics().density,
				getWidth(),
				50 * mContext.getResources().getDisplayMetrics().density,
				mPaint);
		canvas.drawLine(
				0,
				50 * mContext.getResources().getDisplayMetrics().density
						+ usableHeight / 2,
				getWidth(),
				50 * mContext.getResources().getDisplayMetrics().density
						+ usableHeight / 2, mPaint);
		canvas.drawLine(0, getHeight() - bottomPadding, leftPadding,
				getHeight() - bottomPadding, mPaint);

		mRectangle = new Rect();
		mPaint.setColor(Color.parseColor("#40a48a79"));
		mRectangle.set(0, (int) (getHeight() - bottomPadding), getWidth(),
				getHeight());
		canvas.drawRect(mRectangle, mPaint);

		mRectangle = new Rect();
		mPaint.setColor(Color.parseColor("#101e140f"));
		mRectangle.set(0, 0, (int) leftPadding, (int) (getHeight()
				- bottomPadding));
		canvas.drawRect(mRectangle, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(flag){
			flag = false;
		}
		// A touch above or below the bar area releases the menu, closes it and hides the cursor.
		if (event.getY() > touch_end_height || event.getY() < touch_start_height) {
			mMenu.setIs_touch(false);
			mMenu.close();
			x = -1;
		} else {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				dis = event.getX();
				time = System.currentTimeMillis();
				// Tells the menu that the chart holds the touch while the finger is in the band.
				mMenu.setIs_touch(true);
				break;
			case MotionEvent.ACTION_MOVE:
				x = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				mMenu.setIs_touch(false);
				x = -1;
				dis = event.getX() - dis;
				time = System.currentTimeMillis() - time;
				flag = true;
				System.out.println(dis + "=========" + time);
				// a fast swipe to the left opens the trend screen
				if (dis / (time * 1.0) < -1.5 ) {
					Intent intent = new Intent(mContext,TrendActivity.class);
					mContext.startActivity(intent);
				} 
				break;

			}
		}
		// Every event, in the band or not, asks for a cursor redraw.
		isShowmLine = true;
		postInvalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		onTouchEvent(ev);
		return true;
	}

	/**
	 * Forces a full rebuild of the cached chart on the next draw.
	 */
	public void setTruemShouldUpdate() {
		mShouldUpdate = true;
		postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mFullImage != null) {
			mFullImage.recycle();
			mFullImage = null;
			mShouldUpdate = true;
		}
		super.onDetachedFromWindow();
	}

	public interface OnBarClickedListener {
		public void onClick(int index);
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
	}
}
