/*
 * A TextView that passes every non-empty text it is given to EmojiconHandler.replaceEmojicons,
 * using the size, alignment, mode, length limit and system-default flag held in its fields. All
 * three constructors end in readAttributes, which fills those fields from the Emojicon styleable
 * attributes (or from the current text size when there are none). It then sets the current text
 * again so that the text is processed with those values.
 */
package ideal.pet.thirdparty.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.thirdparty.emoji.EmojiconHandler;

/**
 * A EmojiconTextView is a TextView which supports the rendering of Emojicons.
 */
public class EmojiconTextView extends TextView
{
	private int emojiconSize;
	private int emojiconAlignment;
	/**
	 * Mode and max length go straight to EmojiconHandler; 0 and -1 are what they hold when no
	 * attribute supplies them.
	 */
	private int emojiconMode = 0;
	private int emojiconMaxLength = -1;
	/**
	 * Captured once in readAttributes from getTextSize(); a later change of text size does not
	 * update it.
	 */
	private int defaultTextSize;
	private boolean useSystemDefault = false;

	public EmojiconTextView(Context context)
	{
		super(context);
		readAttributes(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Reads the emojicon settings from the layout attributes.
	 *
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs)
	{
		// The pixel text size is truncated to int, so 14.7 becomes 14; both branches rely on it.
		defaultTextSize = (int) getTextSize();
		if (attrs == null)
		{
			emojiconSize = (int) getTextSize();
		}
		else
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
			emojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
			emojiconAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
			emojiconMode = a.getInteger(R.styleable.Emojicon_emojiconTextMode, 0);
			emojiconMaxLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
			useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
			a.recycle();
		}
		// The superclass constructor can call the overridden setText while these fields still hold
		// their defaults, so the text is run through it again now that they are filled.
		setText(getText());
	}

	/**
	 * Set the size of emojicon in pixels based upon the given size.
	 *
	 * @param size
	 */
	public void setEmojiconSize(int size)
	{
		emojiconSize = size;
		// The one-argument TextView setter forwards to the two-argument setText overridden below,
		// so the existing text is rebuilt at the new size.
		super.setText(getText());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		CharSequence newContent = text;
		// Null or empty text skips the builder and is handed to TextView unchanged.
		if (!TextUtils.isEmpty(text))
		{
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			EmojiconHandler.replaceEmojicons(getContext(), builder, emojiconSize, emojiconAlignment, defaultTextSize, emojiconMode, emojiconMaxLength, useSystemDefault);
			newContent = builder;
		}
		super.setText(newContent, type);
	}

	public void setUseSystemDefault(boolean useSysDefault)
	{
		// Only stores the flag; text already shown keeps its rendering until setText runs again.
		useSystemDefault = useSysDefault;
	}
}
