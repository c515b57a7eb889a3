package com.quasafen.earwornsnoring.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星菜单：点击主按钮，子按钮从右下角沿扇形展开，再点收回。
 * The main button (sat_main) sits at the bottom right of this frame; the frame must leave
 * room above and left of it for the items (satellite distance plus one item).
 */
public class SatelliteMenu extends FrameLayout {
	/** 子按钮离主按钮的距离(dp) */
	private static final int SATELLITE_DISTANCE = 100;
	/** 展开的总角度，0 度朝上，90 度朝左 */
	private static final float TOTAL_SPACING_DEGREE = 90;
	private static final int EXPAND_DURATION = 300;

	private ImageView imgMain;
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private SateliteClickedListener itemClickedListener;
	private SlidingMenu slidingMenu;
	private boolean open = false;
	private IDegreeProvider degreeProvider = new IDegreeProvider() {
		@Override
		public float[] getDegrees(int num, float radius) {
			float[] degrees = new float[num];
			for (int i = 0; i < num; i++) {
				degrees[i] = num == 1 ? radius / 2 : radius * i / (num - 1);
			}
			return degrees;
		}
	};

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sat_main, this, true);
		imgMain = (ImageView) findViewById(R.id.sat_main);
		imgMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 侧滑菜单打开时，先关闭侧滑菜单
				if (slidingMenu != null && slidingMenu.isOpen()) {
					slidingMenu.closeMenu();
				} else if (open) {
					close();
				} else {
					expand();
				}
			}
		});
	}

	/**
	 * Replaces the items; mMenu is the sliding menu that a tap on the main button closes first.
	 */
	public void addItems(List<SatelliteMenuItem> items, SlidingMenu mMenu) {
		this.slidingMenu = mMenu;
		for (ImageView view : itemViews) {
			removeView(view);
		}
		itemViews.clear();
		open = false;
		imgMain.setRotation(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final SatelliteMenuItem item : items) {
			ImageView view = (ImageView) inflater.inflate(R.layout.sat_item_cr,
					this, false);
			view.setImageResource(item.getImgResourceId());
			view.setVisibility(View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId());
					}
				}
			});
			// 子按钮放在主按钮下面
			addView(view, 0);
			itemViews.add(view);
		}
	}

	private void expand() {
		open = true;
		float distance = SATELLITE_DISTANCE
				* getResources().getDisplayMetrics().density;
		float[] degrees = degreeProvider.getDegrees(itemViews.size(),
				TOTAL_SPACING_DEGREE);
		for (int i = 0; i < itemViews.size(); i++) {
			ImageView view = itemViews.get(i);
			double rad = Math.toRadians(degrees[i]);
			view.setVisibility(View.VISIBLE);
			view.animate().cancel();
			view.animate().translationX((float) (-distance * Math.sin(rad)))
					.translationY((float) (-distance * Math.cos(rad)))
					.setDuration(EXPAND_DURATION).start();
		}
		imgMain.animate().rotation(45).setDuration(EXPAND_DURATION).start();
	}

	public boolean isOpen() {
		return open;
	}

	/** 收回子按钮 */
	public void close() {
		if (!open) {
			return;
		}
		open = false;
		for (final ImageView view : itemViews) {
			view.animate().cancel();
			view.animate().translationX(0).translationY(0)
					.setDuration(EXPAND_DURATION).withEndAction(new Runnable() {
						@Override
						public void run() {
							if (!open) {
								view.setVisibility(View.GONE);
							}
						}
					}).start();
		}
		imgMain.animate().rotation(0).setDuration(EXPAND_DURATION).start();
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.itemClickedListener = listener;
	}

	public interface SateliteClickedListener {
		public void eventOccured(int id);
	}
}
