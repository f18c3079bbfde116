/*
 * Shows the same conversation screen with an extra menu item that opens the question screen for
 * the conversation's community.
 */
package ideal.pet.community.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ideal.pet.R;

public class CoverMessActivity extends ConversationActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back_to_community, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.to_community: {
                Intent intent = new Intent(CoverMessActivity.this, QuestionDetailActivity.class);
                // reply.id holds the answer's community id, set from the intent extras.
                intent.putExtra("community_id", reply.id);
                startActivity(intent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
