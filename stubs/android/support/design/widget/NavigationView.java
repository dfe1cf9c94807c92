// Stand-in for the design NavigationView: lists the items of the app:menu.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.R;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

	public interface OnNavigationItemSelectedListener {
		boolean onNavigationItemSelected(MenuItem item);
	}

	private OnNavigationItemSelectedListener listener;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
		Menu menu = new PopupMenu(context, this).getMenu();
		new MenuInflater(context).inflate(a.getResourceId(R.styleable.NavigationView_menu, 0), menu);
		a.recycle();
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setPadding(40, 40, 40, 40);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener's return value is ignored here, unlike the design library,
						// where true marks the item as checked.
						listener.onNavigationItemSelected(item);
					}
				}
			});
			addView(row);
		}
	}

	public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		this.listener = listener;
	}
}
