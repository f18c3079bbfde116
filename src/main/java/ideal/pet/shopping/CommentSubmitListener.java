/*
 * Handles the comment dialog's positive button by reading the typed text and the star rating, and
 * finding the nickname from the stored session. It passes these to
 * OrderGoodsAdapter.submitComment, which starts the upload. Empty text shows a toast and sends
 * nothing.
 */
package ideal.pet.shopping;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvaNex.SessionManager;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.model2.UserInfo;
import com.welvaNex.parser.ResponseParser;

import ideal.pet.BaseApplication;
import ideal.pet.R;

class CommentSubmitListener implements DialogInterface.OnClickListener {

    OrderGoodsAdapter owner;
    AppCompatEditText contentInput;
    AppCompatRatingBar ratingBar;
    CartGoods goods;

    CommentSubmitListener(OrderGoodsAdapter owner, AppCompatEditText contentInput, AppCompatRatingBar ratingBar, CartGoods goods) {
        this.owner = owner;
        this.contentInput = contentInput;
        this.ratingBar = ratingBar;
        this.goods = goods;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String commentContent = contentInput.getText().toString();

        // Only an empty string is refused; whitespace-only text passes this check.
        if (TextUtils.isEmpty(commentContent)) {
            Toast.makeText(owner.activity, R.string.emptyerror, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cast drops any fraction, so a rating of 3.5 is sent as 3.
        int commentRank = (int)ratingBar.getRating();
        // The stored session value is parsed as user info to get the display name.
        String userJson = SessionManager.getInstance(owner.activity).getUserName();
        // If the session value is empty or cannot be parsed, the comment is sent with an empty
        // nickname.
        String nickname = "";
        if(!TextUtils.isEmpty(userJson)){
            UserInfo info = ResponseParser.parseUserInfo(userJson);
            if(info != null){
                nickname = info.userName;

            }

        }
        // The token argument is filled from BaseApplication.userId.
        owner.submitComment(String.valueOf(goods.goodsId), BaseApplication.userId, nickname, commentRank,
                commentContent);

    }

}
