/*
 * Turns the replies that AskFragment's tasks post into UI changes, reading and writing the
 * fragment's fields directly. Doctor-list replies refill treatItems and both adapters. Consult
 * replies first dismiss fragment.dialog. Then they either open the three-way detail dialog or go
 * straight to the question form through askDoctor, which uses the doctor the bottom pager shows.
 */
package ideal.pet.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import ideal.pet.R;
import ideal.pet.data.DoctorInfo;
import ideal.pet.data.TreatItem;

import java.util.ArrayList;

/**
 * Applies DataManager's answers to the ask-a-vet home on the main thread: 1001/1002 the doctors
 * failed / arrived, 4001/4002 the open consult arrived / failed, 4003/4004 ending it worked /
 * failed.
 */
class DoctorHandler extends Handler {
	final AskFragment fragment;

	DoctorHandler(AskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages can arrive after the fragment has lost its activity. They are dropped then,
		// since every branch needs the activity or the views it owns.
		if (fragment.activity == null) {
			return;
		}
		switch (msg.what) {
		case 1001:
			// A failed load shows the error hint only when nothing has been loaded yet, so an
			// earlier list stays on screen after a failed refresh.
			if (fragment.treatItems.isEmpty()) {
				fragment.loadingFail.setVisibility(View.VISIBLE);
				fragment.loadingFail.setText(R.string.loading_main_data_hint);
			}
			break;
		case 1002:
			fragment.treatItems.clear();
			fragment.treatItems.addAll((ArrayList<TreatItem>) msg.obj);
			fragment.itemCount = fragment.treatItems.size();
			// The loading layout stays up when the reply holds no doctors.
			fragment.loadingLayout.setVisibility(fragment.itemCount == 0 ? View.VISIBLE : View.GONE);
			fragment.topAdapter.notifyDataSetChanged();
			fragment.bottomAdapter.notifyDataSetChanged();
			// setOnScroll is passed false only when there is exactly one doctor; any other count,
			// zero included, passes true.
			fragment.bottomPager.setOnScroll(fragment.itemCount != 1);
			// Evaluated left to right, the int sum comes first: page 0 of 5 gives 0 + 1 = 1, then
			// "1/5".
			fragment.statusText.setText(fragment.bottomPager.getCurrentItem() + 1 + "/" + fragment.itemCount);
			break;
		case 4001:
			fragment.dialog.dismiss();
			DoctorInfo info = (DoctorInfo) msg.obj;
			// A null reply or any status other than 1 counts as no open consult and goes straight
			// to the form.
			if (info != null && info.status == 1) {
				// A consult is going on: end it, go on chatting, or leave it.
				View view = LayoutInflater.from(fragment.activity).inflate(R.layout.treat_detail_dialog, null);
				// All three rows send their clicks to the fragment, so it must implement
				// View.OnClickListener.
				view.findViewById(R.id.detail_dialog_top_tv).setOnClickListener(fragment);
				view.findViewById(R.id.detail_dialog_center_tv).setOnClickListener(fragment);
				view.findViewById(R.id.detail_dialog_bottom_tv).setOnClickListener(fragment);
				fragment.detailDialog.setView(view);
				fragment.detailDialog.show();
			} else {
				askDoctor();
			}
			break;
		case 4002:
			fragment.dialog.dismiss();
			Toast.makeText(fragment.activity, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			break;
		case 4003:
			fragment.dialog.dismiss();
			// After a consult is ended, status 2 and the ended question's id are saved with a
			// synchronous commit, and then the form opens for a new question.
			fragment.activity.getSharedPreferences("mTreat_share_status ", Context.MODE_PRIVATE).edit()
					.putInt("mStatus", 2).putString("mQuestionid", fragment.questionId).commit();
			Toast.makeText(fragment.activity, R.string.have_over, Toast.LENGTH_SHORT).show();
			askDoctor();
			break;
		case 4004:
			fragment.dialog.dismiss();
			Toast.makeText(fragment.activity, R.string.over_fial, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/** Opens the question form for the doctor the carousel shows. */
	private void askDoctor() {
		Intent intent = new Intent(fragment.activity, SendQuestion.class);
		int current = fragment.bottomPager.getCurrentItem();
		// When the pager index is past the list, for example with no doctors loaded, the form
		// still opens but without any doctor extras.
		if (current < fragment.treatItems.size()) {
			TreatItem doctor = fragment.treatItems.get(current);
			intent.putExtra("userId", doctor.huanxinId);
			intent.putExtra("avatarSmall", doctor.avatar);
			intent.putExtra("nick", doctor.name);
			intent.putExtra("doctor", Integer.parseInt(doctor.id));
		}
		fragment.activity.startActivity(intent);
	}
}
