// Stand-in for the support base activity "e": a framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
