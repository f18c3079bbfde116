/*
 * Builds styled comment text for display. buildCommentText fills the community_comment string with
 * author, reply target, content and a formatted time. It greys and shrinks the time to 0.8 size
 * and puts a clickable span on each of the two names. highlightText colors one substring of a
 * source string. Every span position comes from indexOf, so each span lands on the first match of
 * its string within the whole text.
 */
package ideal.pet.community.api;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import ideal.pet.R;
import ideal.pet.api.DateTimeUtils;
import ideal.pet.community.model.CommentInfo;

/**
 * 评论文字样式处理.
 */
public class CommentSpans {

    /**
     * comment.time goes through DateTimeUtils.formatSmartString before being inserted, so the span
     * is placed by searching for that formatted string, not the raw value.
     */
    public static SpannableString buildCommentText(Context context, final CommentInfo comment) {
        final String time = DateTimeUtils.formatSmartString(context, comment.time);
        String text = context.getString(R.string.community_comment, comment.userName, comment.replyUserName, comment.content, time);
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grey)),
                text.indexOf(time), text.indexOf(time) + time.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new RelativeSizeSpan(0.8f), text.indexOf(time), text.indexOf(time) + time.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The author span covers the first match of userName. The reply-name search below starts
        // at userName.length() + 2 to skip past it; for a 3-character author name it starts at
        // index 5.
        spanText.setSpan(new AuthorClickSpan(context, comment), text.indexOf(comment.userName),
                text.indexOf(comment.userName) + comment.userName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 被回复者的名字在评论者名字之后查找
        spanText.setSpan(new ReplyUserClickSpan(context, comment), text.indexOf(comment.replyUserName, (comment.userName.length() + 2)),
                text.indexOf(comment.replyUserName, (comment.userName.length() + 2)) + comment.replyUserName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Returns null when src or target is empty. It returns an unstyled copy when target is absent.
     * Otherwise it colors the first match in primary at 0.7 size, so with src "abcdef" and target
     * "cd" the span covers indices 2 to 4. The INCLUSIVE flags let the span grow over text
     * inserted at its edges.
     */
    public static SpannableString highlightText(Context context, String src, String target) {
        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(target)) return null;

        SpannableString spanText = new SpannableString(src);
        int start = src.indexOf(target);
        if (start < 0) return spanText;
        int end = start + target.length();
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanText;
    }

}
