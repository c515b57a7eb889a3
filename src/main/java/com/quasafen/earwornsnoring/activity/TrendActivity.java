/*
 * Draws snoring trends from SnoreDetailsDB daily counts as three series in MyChartView using curve
 * style. For each point, the first series holds total snoring, the third holds the stop value and
 * the second holds their difference. The radio group picks 11 daily points or 13 or 25 weekly
 * points. Each switch clears the three lists, because setData only appends, then refills them,
 * resizes trend_view and redraws the chart.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.entity.Bar;
import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.quasafen.earwornsnoring.view.MyChartView;
import com.quasafen.earwornsnoring.view.MyChartView.Mstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendActivity extends Activity {
	private TextView tv_snoring, tv_stop_snoring, tv_stop_no_snoring, title;
	private View view;
	private LayoutParams params;
	private TypefaceUtil type;
	private RadioButton ten_day, three_month, all_day;
	private ImageView return_back;// 返回
	private MyChartView tu;
	private RadioGroup radio_group;
	private List<Bar> lists_snoring;// 打鼾柱状数据集合
	private List<Bar> lists_stop_snoring;// 止鼾柱状数据集合
	private List<Bar> lists_stop_no_snoring;// 未止鼾柱状数据集合
	private String current_date;// 当前日期
	/**
	 * Offset passed to setData: 0 for the ten-day view, 7 for the weekly views. It widens the
	 * database query range.
	 */
	private int h = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlyUtil.setLanguage(this);
		setContentView(R.layout.trend);
		init();
		// The first chart is the daily view with scale 1 and offset 0, matching h = 0.
		setData(1, 10, 0);
	}

	/**
	 * 设置数据
	 */
	private void setData(int scale, int count, int offset) {
		// Runs before the lists are filled. The setters at the end hand over the filled lists and
		// the scaled maximum.
		tu.SetTuView(lists_snoring, lists_stop_snoring, lists_stop_no_snoring,
				scale * 6000, count, "x", "y", false);
		SnoreDetailsDB db = new SnoreDetailsDB(this);
		String end_date = current_date, start_date;
		// Query range is count*(offset+1) days. Ten-day gives 10*1 = 10. The 12-point weekly view
		// gives 12*8 = 96, which covers the 90 days its buckets reach back.
		start_date = DateUtil.getAddDate(end_date, -count * (offset + 1));
		Map<String, HashMap<String, Integer>> map = db.findbyDate(start_date,
				end_date);
		// Closed right after the single query. The loop only reads the returned map.
		db.close();
		int maxcount = 0;
		// Inclusive bound gives count+1 points. For count 10, i = 0 is ten days ago and i = 10 is
		// today.
		for (int i = 0; i <= count; i++) {
			Bar b1 = new Bar();
			Bar b2 = new Bar();
			Bar b3 = new Bar();
			int snorecount = 0;
			int stopcount = 0;
			String date;
			if (count == 10) {
				date = DateUtil.getAddDate(current_date, i - count);
				HashMap<String, Integer> infos = map.get(date);
				if (infos != null) {
					snorecount += infos.get("snoring");
					if (snorecount > maxcount)
						maxcount = snorecount;
					// The stored "stop_no_snoring9" value is multiplied by 4 before it is used as
					// the stop count.
					stopcount += infos.get("stop_no_snoring9") * 4;
				}
			} else {
				// Weekly bucket i sums the day current + (i-count)*7 and the six days before it.
				date = DateUtil.getAddDate(current_date, (i - count) * 7);
				for (int a = 0; a < 7; a++) {
					String date2 = DateUtil.getAddDate(current_date,
							(i - count) * 7 - a);
					HashMap<String, Integer> infos = map.get(date2);
					if (infos != null) {
						// maxcount tracks the largest single day, not the weekly sum. The weekly
						// scale of 7 is applied to the chart total instead.
						int c = infos.get("snoring");
						if (c > maxcount)
							maxcount = c;
						snorecount += infos.get("snoring");
						stopcount += infos.get("stop_no_snoring9") * 4;
					}
				}
			}
			if (count == 10) {
				// Assumes year-month-day dates, so a daily label becomes month/day.
				b1.setName(date.split("-")[1] + "/" + date.split("-")[2]);
				b2.setName(date.split("-")[1] + "/" + date.split("-")[2]);
				b3.setName(date.split("-")[1] + "/" + date.split("-")[2]);
			} else {
				// Only every sixth weekly point is labelled, as year/month. For example, with
				// count 12, points 0, 6 and 12 are labelled.
				if (i % 6 == 0) {
					b1.setName(date.split("-")[0] + "/" + date.split("-")[1]);
					b2.setName(date.split("-")[0] + "/" + date.split("-")[1]);
					b3.setName(date.split("-")[0] + "/" + date.split("-")[1]);
				} else {
					b1.setName("");
					b2.setName("");
					b3.setName("");
				}
			}
			b1.setValue(snorecount);
			// Can go negative when the stop count exceeds the snoring count for that point.
			b2.setValue(snorecount - stopcount);
			b3.setValue(stopcount);
			lists_snoring.add(b1);
			lists_stop_snoring.add(b2);
			lists_stop_no_snoring.add(b3);
		}
		// Rounds up to the next multiple of 50 above maxcount. For example, 123 gives (2+1)*50 =
		// 150, so a weekly scale of 7 sets the total to 1050 and pjvalue to 15*7 = 105.
		int total = (maxcount / 50 + 1) * 50;
		tu.setTotalvalue(total * scale);
		tu.setPjvalue(total / 10 * scale);
		tu.setList_snoring(lists_snoring);
		tu.setList_stop_no_snoring(lists_stop_no_snoring);
		tu.setList_stop_snoring(lists_stop_snoring);
		tu.setMargint(20);// 上版距离
		tu.setMarginb(50);// 下版距离
		tu.setMstyle(Mstyle.Curve);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		type = new TypefaceUtil(this);
		lists_snoring = new ArrayList<Bar>();
		lists_stop_snoring = new ArrayList<Bar>();
		lists_stop_no_snoring = new ArrayList<Bar>();
		current_date = DateUtil.getCurrentDates();
		view = findViewById(R.id.trend_view);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		return_back = (ImageView) findViewById(R.id.return_back);
		tu = (MyChartView) findViewById(R.id.menulist);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		ten_day = (RadioButton) findViewById(R.id.trend_ten_day);
		three_month = (RadioButton) findViewById(R.id.trend_three_month);
		all_day = (RadioButton) findViewById(R.id.trend_all_day);
		tv_snoring = (TextView) findViewById(R.id.trend_tv_snoring);
		tv_stop_snoring = (TextView) findViewById(R.id.trend_tv_stop_snoring);
		tv_stop_no_snoring = (TextView) findViewById(R.id.trend_tv_stop_no_snoring);
		// The Chinese typeface is applied only when the current resource locale is Chinese.
		if (isZh()) {
			title.setTypeface(type.getChinese());
			ten_day.setTypeface(type.getChinese());
			three_month.setTypeface(type.getChinese());
			all_day.setTypeface(type.getChinese());
			tv_snoring.setTypeface(type.getChinese());
			tv_stop_snoring.setTypeface(type.getChinese());
			tv_stop_no_snoring.setTypeface(type.getChinese());
		}
		radio_group = (RadioGroup) findViewById(R.id.trend_radio_group);
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rgp, int checkedId) {
						switch (checkedId) {
						case R.id.trend_ten_day:
							h = 0;
							// Must clear first, because setData appends to the same three lists.
							lists_snoring.clear();
							lists_stop_no_snoring.clear();
							lists_stop_snoring.clear();
							setData(1, 10, h);
							// Converts dp to pixels using the screen density. For example, 135 dp
							// at density 2.0 is 270 px.
							params.width = (int) (135 * getResources()
									.getDisplayMetrics().density);
							break;
						case R.id.trend_three_month:
							h = 7;
							lists_snoring.clear();
							lists_stop_no_snoring.clear();
							lists_stop_snoring.clear();
							setData(7, 12, h);
							params.width = (int) (75 * getResources()
									.getDisplayMetrics().density);
							break;
						case R.id.trend_all_day:
							h = 7;
							lists_snoring.clear();
							lists_stop_no_snoring.clear();
							lists_stop_snoring.clear();
							setData(7, 24, h);
							params.width = (int) (15 * getResources()
									.getDisplayMetrics().density);
							break;
						}
						// Applies the new width and redraws the chart with the refilled data.
						view.setLayoutParams(params);
						tu.invalidate();
					}
				});// 设置radio_group的监听事件
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrendActivity.this.finish();
			}
		});

	}

	/**
	 * 当前系统语言是否为中文
	 */
	private boolean isZh() {
		// Same check as SetLanguageActivity: getLanguage() gives "zh" for either Chinese script.
		return getResources().getConfiguration().locale.getLanguage()
				.endsWith("zh");
	}
}
