/*
 * Shows an about screen without a title bar and fills its version label from the version string
 * resource.
 */
package cas.movil.patentes.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cas.movil.patentes.R;

public class AcercaDe extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acerca_de);
		TextView version = (TextView) findViewById(R.id.tvVersion);
		version.setText("Versión " + getString(R.string.version));
	}
	
	
}
