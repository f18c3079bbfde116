/*
 * A clickable span over the name of the user being replied to in a comment. It mirrors
 * AuthorClickSpan but reads replyUserId, replyUserName and toAvatar. A doctor or official id opens
 * the doctor detail screen, and any other id opens the blog screen. The name is drawn in the
 * accent color without underline.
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
 * 回复话题的人点击.
 */
final class ReplyUserClickSpan extends ClickableSpan {
    final Context context;
    final CommentInfo comment;

    ReplyUserClickSpan(final Context context, final CommentInfo comment) {
        this.context = context;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // The prefix test is made on replyUserId, not the author's id. A null replyUserId throws
        // here.
        if (comment.replyUserId.startsWith("doctor")
                || comment.replyUserId.startsWith("official")) {// 医生或官方账号，点击跳转医生页面
            // As for authors, a type 3 comment makes clicks on a doctor or official reply target
            // do nothing.
            if ( 3==comment.type ) {
                return;
            }
            Intent intent = new Intent(context, DoctorDetailActivity.class);
            intent.putExtra("doctor_id",comment.replyUserId);
            intent.putExtra("isCan",true);
            context.startActivity(intent);
            return;
        }
        // The BlogItem carries the reply target's id, name and toAvatar, so the blog screen shows
        // that user rather than the comment's author.
        BlogItem blogItem = new BlogItem();
        blogItem.userId = comment.replyUserId;
        blogItem.nickname = comment.replyUserName;
        blogItem.avatar = comment.toAvatar;
        Intent intent = new Intent(context, BlogPersonalActivity.class);
        intent.putExtra("blog_item",blogItem);
        intent.putExtra("type", String.valueOf(3));
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The super call runs first so the color and underline settings below take effect over the
        // defaults.
        super.updateDrawState(paint);
        paint.setColor(context.getResources().getColor(R.color.accent));
        paint.setUnderlineText(false);
    }
}
