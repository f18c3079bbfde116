/*
 * A clickable span over a comment author's name. A click opens either a doctor detail screen or
 * the author's personal blog screen, chosen by the prefix of the comment's userId. While drawn,
 * the name takes the accent color with no underline. CommentSpans attaches it to the first
 * occurrence of the author name in the built comment text.
 */
package ideal.pet.community.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ideal.pet.R;
import ideal.pet.community.model.CommentInfo;
import ideal.pet.community.ui.DoctorDetailActivity;
import ideal.pet.discovery.ui.BlogPersonalActivity;
import ideal.pet.model2.BlogItem;

/**
 * 评论者点击.
 */
final class AuthorClickSpan extends ClickableSpan {
    final Context context;
    final CommentInfo comment;

    AuthorClickSpan(final Context context, final CommentInfo comment) {
        this.context = context;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // Ids beginning with "doctor" or "official" take the doctor branch. A null userId throws
        // here before any screen opens.
        if (comment.userId.startsWith("doctor")
                || comment.userId.startsWith("official")) {// 医生或官方账号，点击跳转医生页面
            // For these accounts a comment of type 3 makes the click do nothing, and no screen is
            // started.
            if ( 3==comment.type ) {
                return;
            }
            Intent intent = new Intent(context, DoctorDetailActivity.class);
            intent.putExtra("doctor_id",comment.userId);
            intent.putExtra("isCan", true);
            context.startActivity(intent);
            return;
        }
        // Every other author opens the blog screen. The BlogItem is filled only with the comment's
        // author id, name and avatar (fromAvatar).
        BlogItem blogItem = new BlogItem();
        blogItem.userId = comment.userId;
        blogItem.nickname = comment.userName;
        blogItem.avatar = comment.fromAvatar;
        Intent intent = new Intent(context, BlogPersonalActivity.class);
        intent.putExtra("blog_item", blogItem);
        intent.putExtra("type", String.valueOf(3));
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The super call sets the default link state first, so the accent color and removed
        // underline here override it.
        super.updateDrawState(paint);
        paint.setColor(context.getResources().getColor(R.color.accent));
        paint.setUnderlineText(false);
    }

}
