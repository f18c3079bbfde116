package ideal.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import ideal.pet.DialogActivity;
import ideal.pet.R;
import ideal.pet.api.ConsultManager;
import ideal.pet.api.PetInfoStore;
import ideal.pet.chat.ui.ChatAllHistoryActivity;
import ideal.pet.community.ui.CommunityMessageActivity;
import ideal.pet.discovery.ui.NotiBlogHistoryActivity;
import ideal.pet.thirdparty.getui.GetuiNotifier;

/**
 * The me tab's messages, opened from its notification row: one row for each of the four sources
 * of that row's dot (push notices, post notices, chats, community notices), each with its unread
 * count from the same call the dot uses, opening that source's own screen.
 */
public class NewsActivity extends DialogActivity implements View.OnClickListener {
	private TextView pushView;
	private TextView blogView;
	private TextView chatView;
	private TextView communityView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		pushView = (TextView) findViewById(R.id.news_push);
		blogView = (TextView) findViewById(R.id.news_blog);
		chatView = (TextView) findViewById(R.id.news_chat);
		communityView = (TextView) findViewById(R.id.news_community);
		pushView.setOnClickListener(this);
		blogView.setOnClickListener(this);
		chatView.setOnClickListener(this);
		communityView.setOnClickListener(this);
	}

	/**
	 * The counts are read again on every resume, so they follow what the screen opened from a row
	 * has read.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pushView.setText(getString(R.string.news_push, GetuiNotifier.getInstance().getReceivedMessages().size()));
		blogView.setText(getString(R.string.news_blog, ConsultManager.getInstance(this).getSessionCount()));
		chatView.setText(getString(R.string.news_chat, EMChatManager.getInstance().getUnreadMsgsCount()));
		communityView.setText(getString(R.string.news_community, PetInfoStore.getInstance(this).getCount()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.news_push:
				startActivity(new Intent(this, NotificationActivity.class));
				break;
			case R.id.news_blog:
				startActivity(new Intent(this, NotiBlogHistoryActivity.class));
				break;
			case R.id.news_chat:
				startActivity(new Intent(this, ChatAllHistoryActivity.class));
				break;
			case R.id.news_community:
				startActivity(new Intent(this, CommunityMessageActivity.class));
				break;
		}
	}
}
