/*
 * Popup activity that shows an action layout chosen by the message type in its intent and reports
 * the user's choice back to its caller. The caller passes a type ordinal and a list position. Each
 * action method returns that position with its own result code and then finishes. A touch that no
 * view consumes finishes the popup without setting a result, so the caller gets the default
 * canceled result.
 */
package ideal.pet.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.stats.agent.Analytics;
import com.easemob.chat.EMMessage;

import ideal.pet.R;

public class ContextMenu extends Activity {
	private int position;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    EMMessage.Type.TXT.ordinal();
	    // Compared with EMMessage.Type ordinals; -1 or any unmatched value leaves no content view
	    // set.
	    int type = getIntent().getIntExtra("type", -1);

	    if(type == EMMessage.Type.TXT.ordinal()){
		    setContentView(R.layout.context_menu_for_text);
	    }else if(type == EMMessage.Type.LOCATION.ordinal()){
	    	setContentView(R.layout.context_menu_for_location);
	    }else if(type == EMMessage.Type.IMAGE.ordinal()){
	    	setContentView(R.layout.context_menu_for_image);
	    }else if(type == EMMessage.Type.VOICE.ordinal()){
	    	setContentView(R.layout.context_menu_for_voice);
	    }else if(type == EMMessage.Type.VIDEO.ordinal()){
	    	setContentView(R.layout.context_menu_for_video);
	    }
	    
	    // Defaults to -1 when the caller passes no position, and that value is echoed back.
	    position = getIntent().getIntExtra("position", -1);
    }
	
	
	/**
	 * Result codes 1 to 6 stand for copy, delete, forward, open, download and toCloud, in that
	 * order; the View parameter fits the click-handler signature.
	 */
	public void copy(View view){
		setResult(1, new Intent().putExtra("position", position));
		finish();
	}
	
	public void delete(View view){
		setResult(2,new Intent().putExtra("position", position));
		finish();
	}
	
	public void forward(View view){
		setResult(3,new Intent().putExtra("position", position));
		finish();
	}
	
	public void open(View view){
		setResult(4,new Intent().putExtra("position", position));
		finish();
	}
	
	public void download(View view){
		setResult(5,new Intent().putExtra("position", position));
		finish();
	}
	
	public void toCloud(View view){
		setResult(6,new Intent().putExtra("position", position));
		finish();
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	} 

	@Override
	protected void onResume() {
		super.onResume();     
		Analytics.onResume(this);
	}

}
