/*
 * List adapter that shows one emoji per grid cell, inflating the item layout once per cell and
 * reusing it through a view holder.
 */
package ideal.pet.thirdparty.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ideal.pet.R;
import ideal.pet.thirdparty.emoji.emoji.Emojicon;
import ideal.pet.thirdparty.emoji.view.EmojiconTextView;

import java.util.List;

/**
 * emojicon 的适配器
 */
class EmojiAdapter extends ArrayAdapter<Emojicon> {
	private boolean useSystemDefault = false;

	public EmojiAdapter(Context context, List<Emojicon> data) {
		super(context, R.layout.emojicon_item , data);
		useSystemDefault = false;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// New cells store a holder as the view tag and recycled cells fetch it back, so the view
		// lookup and the system-default setting happen only at inflation.
		if (convertView == null) {
			view = View.inflate(getContext(), R.layout.emojicon_item, null);

			holder = new ViewHolder();

			holder.emojiText = (EmojiconTextView) view
					.findViewById(R.id.emojicon_icon);
			holder.emojiText.setUseSystemDefault(useSystemDefault);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Emojicon emoji = getItem(position);
		// The text is set on every call because a recycled cell may still show another position's
		// emoji.
		holder.emojiText.setText(emoji.getEmoji());

		return view;
	}

	static class ViewHolder {
		EmojiconTextView emojiText;
	}
}
