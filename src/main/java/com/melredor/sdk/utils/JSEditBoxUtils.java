/*
 * Shrinks the content view's first child to the window's visible height while over a quarter of
 * the root view is hidden, and restores MATCH_PARENT otherwise. The child must exist, so call this
 * after setContentView.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen page's input fields above the soft keyboard: when the visible area shrinks, the content view
 * shrinks with it.
 */
public class JSEditBoxUtils {
	public static void assistActivity(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		final View child = content.getChildAt(0);
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int usableHeightPrevious;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				child.getWindowVisibleDisplayFrame(r);
				int usableHeight = r.bottom - r.top;
				// Acting only on a change stops the requestLayout below from retriggering this
				// listener without end.
				if (usableHeight != usableHeightPrevious) {
					int full = child.getRootView().getHeight();
					// Root 2000, visible 1200: 800 hidden exceeds 500, so the height becomes 1200.
					params.height = full - usableHeight > full / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
					child.requestLayout();
					usableHeightPrevious = usableHeight;
				}
			}
		});
	}
}
