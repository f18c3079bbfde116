/*
 * Lists the pending notifications kept by NotiManager and opens the matching blog or user page
 * when one is tapped. While open, it listens through BlogReceiver for the chat library's
 * command-message broadcast. Pausing marks the notifications viewed, which DiscoveryFragment reads
 * to hide its banner, and destroying the screen empties NotiManager's list.
 */
package ideal.pet.discovery.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import ideal.pet.BaseActionBarActivity;
import ideal.pet.ExitApplication;
import ideal.pet.R;
import ideal.pet.adapter.NotiBlogAdapter;
import ideal.pet.core.NotiManager;
import ideal.pet.model.BlogInfo;
import ideal.pet.model.NotiItem;

public class NotiBlogActivity extends BaseActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView moreTextView;

    NotiBlogAdapter notiAdapter;
    private BroadcastReceiver receiver = new BlogReceiver(this);

    private void initViews() {
        listView = (ListView) findViewById(R.id.noti_blog_list);
        // The adapter is built on NotiManager's list, and onItemClick indexes that same list by
        // position, so both must stay in the same order.
        notiAdapter = new NotiBlogAdapter(getApplicationContext(), NotiManager.getNotiList());
        listView.setAdapter(notiAdapter);
        listView.setOnItemClickListener(this);

        moreTextView = (TextView) findViewById(R.id.btn_more_tv);
        moreTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_tv:
                // 查看更多动态
                Intent intent = new Intent(this, NotiBlogHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_blog);
        ExitApplication.getInstance().addActivity(this);
        // 使用toolbar和ActionBar进行对接
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction());
        // For an ordered broadcast, priority 2 delivers to this receiver before receivers with
        // lower priority.
        intentFilter.setPriority(2);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here means DiscoveryFragment finds an empty list on its next resume and shows
        // no banner.
        NotiManager.clear();
        // Any exception from unregistering is swallowed, so onDestroy always finishes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        NotiItem notiItem = (NotiItem) NotiManager.getNotiList().get(position);
        // Type 1001 opens the blog detail, 1000 opens the related user's personal page, and any
        // other type does nothing.
        if (notiItem.getType() == 1001) {
            Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);
            intent.putExtra("blog_item", notiItem.getBlogInfo());
            intent.putExtra("from", "blog_all");
            startActivity(intent);
        } else if (notiItem.getType() == 1000) {
            // 跳转到相关用户的个人页面
            BlogInfo fakeInfo = new BlogInfo();
            fakeInfo.userId = notiItem.getUserId();
            fakeInfo.nickName = notiItem.getNickName();
            fakeInfo.avatar = notiItem.getAvatar();
            Intent intent = new Intent(this, BlogPersonalActivity.class);
            intent.putExtra("blog_item", fakeInfo);
            intent.putExtra("type", String.valueOf(3));
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This flag is read and cleared by DiscoveryFragment.onResume.
        NotiManager.setViewed(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws each time the screen returns, so changes made to the notification list while
        // paused are shown.
        notiAdapter.notifyDataSetChanged();
    }

}
