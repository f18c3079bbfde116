/*
 * Applies messages sent to it to TreatDoctorWeb's screen, dispatching on message.what and reading
 * and writing that activity's fields directly. Every handled code first dismisses
 * connectingDialog. Code 5001 stores the returned UserSettings and either shows a three-choice
 * dialog or opens SendQuestion. Code 5003 saves a status to shared preferences and then opens
 * SendQuestion. Codes 5002 and 5004 only show a failure toast, and any other code is ignored.
 */
package ideal.pet.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.model.UserSettings;
import ideal.util.Logger;

class TreatDoctorHandler extends Handler {
	final TreatDoctorWeb web;

	TreatDoctorHandler(TreatDoctorWeb treatdoctorweb) {
		// The no-argument constructor binds the handler to the constructing thread's Looper, so it
		// must be built on the main thread for these view calls to be legal.
		super();
		web = treatdoctorweb;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;

		case 5001: 
			web.connectingDialog.dismiss();
			// For 5001, message.obj must be a UserSettings or the cast throws; its title becomes
			// consultId, which a later 5003 saves.
			web.doctor = (UserSettings) message.obj;
			web.consultId = web.doctor.title;
			Logger.log((new StringBuilder()).append("status====")
					.append(web.doctor.version).toString());
			// Version 1 shows resultDialog with a fresh custom view whose three text items all
			// send clicks to web's onClick; any other version goes straight to SendQuestion.
			if (web.doctor.version == 1) {
				View view = LayoutInflater.from(web).inflate(
						R.layout.treat_detail_dialog, null);
				view.findViewById(R.id.detail_dialog_top_tv)
						.setOnClickListener(web);
				view.findViewById(R.id.detail_dialog_center_tv)
						.setOnClickListener(web);
				view.findViewById(R.id.detail_dialog_bottom_tv)
						.setOnClickListener(web);
				web.resultDialog.setView(view);
				web.resultDialog.show();
			} else {
				Intent intent = new Intent();
				// The extras come from web.item, not from the UserSettings just received.
				intent.putExtra("userId", web.item.userName);
				intent.putExtra("avatarSmall", web.item.avatarSmall);
				intent.putExtra("nick", web.item.nick);
				intent.putExtra("doctor", web.item.status);
				intent.setClass(web, SendQuestion.class);
				web.startActivity(intent);
			}
			break;

		case 5002: 
			web.connectingDialog.dismiss();
			Toast.makeText(web, "处理失败", 0).show();
			break;

		case 5003: 
			web.connectingDialog.dismiss();
			web.resultDialog.dismiss();
			// prefs is loaded on first need and kept on web for later messages.
			if (web.prefs == null) {
				web.prefs = web.getSharedPreferences("mTreat_share_status ", 0);
			}
			android.content.SharedPreferences.Editor editor = web.prefs.edit();
			// Records status 2 with the consultId from the last 5001 message; commit writes
			// synchronously before the toast and launch.
			editor.putInt("mStatus", 2);
			editor.putString("mQuestionid", web.consultId);
			editor.commit();
			Toast.makeText(web, web.getString(R.string.have_over), 0).show();
			Intent intent = new Intent();
			intent.putExtra("userId", web.item.userName);
			intent.putExtra("avatarSmall", web.item.avatarSmall);
			intent.putExtra("nick", web.item.nick);
			intent.putExtra("doctor", web.item.status);
			intent.setClass(web, SendQuestion.class);
			web.startActivity(intent);
			break;

		case 5004: 
			web.connectingDialog.dismiss();
			web.resultDialog.dismiss();
			Toast.makeText(web.getBaseContext(), web.getString(R.string.over_fial),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
