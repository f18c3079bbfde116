/*
 * A menu screen of three message entries, each opening another activity, with one of them passing
 * a mode extra. Every time the screen returns to the foreground it starts a LoadMessageCountTask
 * in the background. The view fields are looked up once in onCreate before the click listeners are
 * bound.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

public class MesssageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-visible rather than private, unlike the layout fields below.
     */
    TextView answerTipText;
    TextView answerNewsText;
    Handler handler = new Handler();
    private LinearLayout adoptionLayout;
    private RelativeLayout answerLayout;
    private LinearLayout helpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Views must be found before bindListeners, which registers this activity on three of
        // them.
        initViews();
        bindListeners();
    }

    private void initViews() {
        adoptionLayout = (LinearLayout) findViewById(R.id.message_my_adoption);
        answerLayout = (RelativeLayout) findViewById(R.id.message_my_answer);
        helpLayout = (LinearLayout) findViewById(R.id.message_my_help);
        answerTipText = (TextView) findViewById(R.id.item_message_answer_tip_tv);
        answerNewsText = (TextView) findViewById(R.id.item_message_answer_news_tv);
    }

    private void bindListeners() {
        answerLayout.setOnClickListener(this);
        adoptionLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is created per click, and each case sets its own target. A view with an
        // unmatched id starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.message_my_answer: {
                intent.setClass(this, CommunityMessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.message_my_adoption: {
                intent.setClass(this, AdmireAnswerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.message_my_help: {
                intent.setClass(this, ClassificationActivity.class);
                // The help entry opens ClassificationActivity with mode 4124 as an extra; the
                // other two entries pass no extras.
                intent.putExtra("mode", 4124);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the counts are requested again each time
        // the user comes back to this screen.
        TaskExecutor.execute(new LoadMessageCountTask(this));
    }
}
