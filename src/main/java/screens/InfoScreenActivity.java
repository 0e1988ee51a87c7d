package screens;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleria.circlehome.ui.BaseActivity;
import com.tornevan.circle.R;

/**
 * Base of a plain information screen: an image, a title, a message and up to three buttons
 * (primary, secondary and a link). Subclasses fill them in setupViews().
 */
public abstract class InfoScreenActivity extends BaseActivity {

	protected ImageView imageView;
	protected TextView titleView;
	protected TextView messageView;
	protected Button primaryButton;
	protected Button secondaryButton;
	protected Button linkButton;

	/**
	 * Sets the texts and listeners of the screen's views.
	 */
	protected abstract void setupViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoscreen);
		imageView = findViewById(R.id.imageView);
		titleView = findViewById(R.id.titleView);
		messageView = findViewById(R.id.messageView);
		primaryButton = findViewById(R.id.primaryButton);
		secondaryButton = findViewById(R.id.secondaryButton);
		linkButton = findViewById(R.id.linkButton);
		setupViews();
	}
}
