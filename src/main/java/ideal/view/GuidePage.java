/*
 * Builds one page of the guide screen from an inflated layout showing the given image, with a
 * login button whose visibility comes from the caller. Pressing that button clears the first-run
 * flag in the default preferences, opens the main screen and closes the hosting activity when the
 * context is one.
 */
package ideal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ideal.pet.R;
import ideal.pet.activity.MainActivity;

/*
 * 引导页其中一个页面的形象
 */
public class GuidePage implements View.OnClickListener {
	private View view;
	private LayoutInflater inflater;
	private Context context;
	private ImageView loginButton = null;

	public GuidePage(Context ctx,int imgId,int show) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);

		view = inflater.inflate(R.layout.guideitemview, null);
		ImageView im = (ImageView) view.findViewById(R.id.guide_view);
		im.setImageResource(imgId);
		loginButton = (ImageView) view.findViewById(R.id.guide_login);
		// show goes straight to setVisibility, so it must be a View visibility constant.
		loginButton.setVisibility(show);
		loginButton.setOnClickListener(this);
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_login:
		    SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editSettings = mSettings.edit();
		    editSettings.putBoolean("first_run_v2.0.0", false);
		    // commit writes synchronously, so the flag is stored before the main screen starts.
		    editSettings.commit();
		    Intent intent = new Intent(context, MainActivity.class);
		    context.startActivity(intent);
            if (context instanceof Activity)
            {
                ((Activity)context).finish();
            }
			break;

		default:
			break;
		}

	}
}
