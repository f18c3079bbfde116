package ideal.view.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ideal.pet.R;
import ideal.pet.model.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Queues guide overlays and shows them one at a time in dialogs over the activity. enqueue adds a
 * guide that is not already queued but does not show it, and showNext shows the head only when
 * nothing is showing. The head stays queued while it is on screen. When its dialog closes, whether
 * by a touch on the guide view or otherwise, onDismiss calls dismissCurrent. That frees the view's
 * bitmaps, removes the head and shows the next guide. The showing flag keeps two guides from being
 * open at once.
 */
public class GuideDialogManager implements DialogInterface.OnDismissListener, View.OnTouchListener, Serializable {
	
	private GuideView guideView;
	private AlertDialog dialog;
	private Activity activity;
	private boolean showing = false;
	
	private AppConstants currentGuide;
	private ArrayList<AppConstants> pendingGuides = new ArrayList<AppConstants>();
	
	public GuideDialogManager(Activity targetActivity) {
		this.activity = targetActivity;
	}
	
	private void showGuide(AppConstants guide){
		// If the activity is finishing, nothing is shown and showing stays false, so the head
		// remains queued for a later showNext.
		if(guide != null && activity != null && !activity.isFinishing()){
			showing = true;
			this.currentGuide = guide;
			guideView = new GuideView(activity, guide);
			guideView.setOnTouchListener(this);
			if (guideView != null) {
				// Full-screen guides, and any guide below API 19, use TransparentStyle; the rest
				// use fullscreen_translucent.
				if (guide.fullScreen || Build.VERSION.SDK_INT < 19)
					dialog = new AlertDialog.Builder(activity,
							R.style.TransparentStyle).setCancelable(true).create();
				else
					dialog = new AlertDialog.Builder(activity,
							R.style.fullscreen_translucent).setCancelable(true).create();
				
				dialog.setOnDismissListener(this);
				dialog.setView(guideView);
				dialog.show();
			}
		}
	}
	
	public void showNext(){
		synchronized(pendingGuides){
			if(!showing && pendingGuides.size() > 0){
				Log.d("GuideQueue", "show()=======" + pendingGuides.size());
				showGuide(pendingGuides.get(0));
			}
		}
	}
	
	public void enqueue(AppConstants guide){
		synchronized(pendingGuides){
			if(guide != null){
				// Duplicates are detected with contains, so this relies on AppConstants equality.
				if(pendingGuides.contains(guide) == false){
					pendingGuides.add(guide);
				}
			}
		}
	}
	
	public void dismissCurrent(){
		// This guard stops a second dismiss callback from removing another queued guide.
		if (!showing) {
			return;
		}
		
		showing = false;
		if (guideView != null) {
			guideView.recycleBitmaps();
		}

		dialog = null;
		guideView = null;

		synchronized (pendingGuides) {
			Log.d("GuideQueue", "dissmiss()=======" + pendingGuides.size());
			if(pendingGuides.size() > 0){
				// Removes the guide that was just shown. The showNext call inside this block takes
				// the same lock again, which Java allows because the monitor is reentrant.
				pendingGuides.remove(0);
				showNext();
			}
		}
		
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		try {
			dismissCurrent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
