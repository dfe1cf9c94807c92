// Stand-in for the support DrawerLayout: start/end children are drawers over the content.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		b();
	}

	/**
	 * The listener is ignored in this stub, so it hears of no slide or state change, unlike the
	 * support DrawerLayout, which reports both to it.
	 */
	public void setDrawerListener(DrawerListener listener) {
	}

	public void openDrawer(int gravity) {
		findDrawer(gravity).setVisibility(VISIBLE);
	}

	public void b() {
		for (int i = 0; i < getChildCount(); i++) {
			if (side(getChildAt(i)) != 0) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	public void f(int gravity) {
		findDrawer(gravity).setVisibility(GONE);
	}

	public boolean g(int gravity) {
		return findDrawer(gravity).getVisibility() == VISIBLE;
	}

	private int side(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		return gravity == LayoutParams.UNSPECIFIED_GRAVITY ? 0 : side(gravity);
	}

	private int side(int gravity) {
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private View findDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			if (side(getChildAt(i)) == side(gravity)) {
				return getChildAt(i);
			}
		}
		throw new IllegalArgumentException("No drawer at gravity " + gravity);
	}
}
