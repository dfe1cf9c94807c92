// Stand-in for the support ActionBarDrawerToggle: the toolbar button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Toolbar toolbar;

	public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar, int openRes,
			int closeRes) {
		this.toolbar = toolbar;
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.g(Gravity.START)) {
					drawerLayout.f(Gravity.START);
				} else {
					drawerLayout.openDrawer(Gravity.START);
				}
			}
		});
	}

	public void a() {
		// A fixed system icon that never follows the drawer's state, unlike the support toggle's
		// indicator.
		toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
	}
}
