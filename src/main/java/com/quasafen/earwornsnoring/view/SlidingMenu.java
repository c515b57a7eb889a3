/*
 * Makes a horizontal scroll view act as a two-pane drawer: on the first measure with a nonzero
 * width, the wrapper's first child (menu) gets the view's width less the right padding and its
 * second child (content) the full width. Scroll offset 0 shows the menu and mMenuWidth hides it.
 * isOpen is the single source of position: onLayout jumps to it, and openMenu, closeMenu, toggle
 * and close animate to it through slide. While setIs_touch(true) is in effect the view neither
 * intercepts nor handles touches, so a child keeps the drag.
 */
package com.quasafen.earwornsnoring.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.quasafen.earwornsnoring.activity.R;

/**
 * 侧滑菜单：HorizontalScrollView 里一个横向 LinearLayout，左边是菜单，右边是内容。
 * The menu is as wide as this view less rightPadding, the content as wide as this view; scrolled
 * to the menu width the menu is closed, scrolled to 0 it is open.
 */
public class SlidingMenu extends HorizontalScrollView {
	/** 菜单打开时内容露出的宽度 */
	private int mMenuRightPadding;
	/**
	 * Scroll offset at which the menu is hidden; it stays 0 until onMeasure sets it.
	 */
	private int mMenuWidth;
	/**
	 * Guards the one-time sizing, and tells slide whether mMenuWidth is usable yet.
	 */
	private boolean once = false;
	/** 未滚动时菜单露在外面，所以初始为打开；MainActivity.onCreate 的 toggle() 把它关上 */
	private boolean isOpen = true;
	/** 内容里的图表正在被拖动时为 true，这时不拦截滑动 */
	private boolean is_touch = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SlidingMenu, 0, 0);
		// Defaults to 50dp in pixels, e.g. 100 px at density 2.0.
		mMenuRightPadding = a.getDimensionPixelSize(
				R.styleable.SlidingMenu_rightPadding, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								getResources().getDisplayMetrics()));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A zero-width pass would give a negative menu width, so sizing waits for a real width;
		// after that the sizes stay as first set.
		if (!once && width > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			View menu = wrapper.getChildAt(0);
			View content = wrapper.getChildAt(1);
			// Example: 1080 px wide with 150 px padding gives a 930 px menu, a 1080 px content
			// pane and a scroll range of 930.
			mMenuWidth = width - mMenuRightPadding;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = width;
			once = true;
		}
		// Runs after the layout params are changed so the children measure at the new widths.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// 按当前状态摆放：打开显示菜单，关闭只显示内容
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (is_touch) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (is_touch) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时滑过一半就打开，否则关闭
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			// Consumes the release so the scroll view's own handling does not also act on it.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		isOpen = true;
		slide();
	}

	/** 关闭菜单 */
	public void closeMenu() {
		isOpen = false;
		slide();
	}

	/** 滑到当前状态的位置；尚未测量时由 onLayout 摆放 */
	private void slide() {
		// Before measuring, only the flag changes; onLayout then places the view from it.
		if (once) {
			smoothScrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	/** 菜单打开时关闭它 */
	public void close() {
		if (isOpen) {
			closeMenu();
		}
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setIs_touch(boolean is_touch) {
		this.is_touch = is_touch;
	}
}
