/*
 * Vertical LinearLayout, aligned bottom-right, that inflates sat_main for the main button and adds
 * one ImageView per SatelliteMenuItem above it. The item views start GONE, and a tap on the main
 * button shows or hides them all through show(!open). While the linked SlidingMenu is open, that
 * tap only closes the sliding menu. A tap on an item hides the items first and then reports the
 * item's id to the listener. The open flag is the state that show, close, isOpen and addItems
 * share, and it must match the items' visibility.
 */
package com.quasafen.earwornsnoring.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星菜单：点击主按钮，子按钮显示在它上方，再点隐藏。
 */
public class SatelliteMenu extends LinearLayout {
	private ImageView imgMain;
	/**
	 * Holds only the item views, so addItems can remove the previous set without touching the
	 * inflated main button.
	 */
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private SateliteClickedListener itemClickedListener;
	private SlidingMenu slidingMenu;
	private boolean open = false;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		LayoutInflater.from(context).inflate(R.layout.sat_main, this, true);
		imgMain = (ImageView) findViewById(R.id.sat_main);
		imgMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 侧滑菜单打开时，先关闭侧滑菜单
				if (slidingMenu != null && slidingMenu.isOpen()) {
					slidingMenu.closeMenu();
				} else {
					show(!open);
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
		// New items are added GONE, so the flag is reset to keep the next main-button tap opening
		// them.
		open = false;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final SatelliteMenuItem item : items) {
			// attachToRoot is false, so inflate returns the item view itself, which can be cast
			// and then attached below at index 0.
			ImageView view = (ImageView) inflater.inflate(R.layout.sat_item_cr,
					this, false);
			view.setImageResource(item.getImgResourceId());
			view.setVisibility(View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The items are hidden before the listener runs, so a listener that opens
					// another screen leaves the menu closed.
					close();
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId());
					}
				}
			});
			// 子按钮放在主按钮上方
			addView(view, 0);
			// Each view was inserted at index 0, so items A, B, C end up as C, B, A, main button
			// from top to bottom, with the first item right above the main button.
			itemViews.add(view);
		}
	}

	private void show(boolean show) {
		open = show;
		for (ImageView view : itemViews) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/** 隐藏子按钮 */
	public void close() {
		show(false);
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.itemClickedListener = listener;
	}

	public interface SateliteClickedListener {
		public void eventOccured(int id);
	}
}
