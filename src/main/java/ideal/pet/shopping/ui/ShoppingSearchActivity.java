/*
 * Lets the user type search words and, on the keyboard's search action, hides the keyboard and
 * opens ShoppingGoodShow with the typed text as the "keywords" extra. That screen reads the extra
 * in onCreate and runs its first query with it. The pause and resume methods only report to
 * Analytics.
 */
package ideal.pet.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.stats.agent.Analytics;

import ideal.pet.R;

// 购物搜索页面
public class ShoppingSearchActivity extends Activity implements TextView.OnEditorActionListener {

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_search);

        searchInput = (EditText) findViewById(R.id.inputSMSearch);
        searchInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false, leaving the default handling. The text is sent
        // even when it is empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
            }
            String keywords = searchInput.getText().toString();
            Intent intent = new Intent();
            intent.setClass(ShoppingSearchActivity.this, ShoppingGoodShow.class);
            intent.putExtra("keywords", keywords);
            startActivity(intent);
            return true;
        }
        return false;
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
