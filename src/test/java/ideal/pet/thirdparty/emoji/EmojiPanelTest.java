/*
 * Builds an EmojiPanel on the inflated emoji_panel layout inside a bare Activity and records what
 * its listener receives in a list, adding on each pick and dropping the last one on delete.
 */
package ideal.pet.thirdparty.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import ideal.pet.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The emoji panel: 24 emoji a page, a tap hands the emoji to the input, the delete key deletes. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

	@Test
	public void pickAndDeleteEmoji() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View root = LayoutInflater.from(host).inflate(R.layout.emoji_panel, null);
		EmojiPanel panel = new EmojiPanel(host, root);
		final ArrayList<String> typed = new ArrayList<String>();
		panel.setListener(new EmojiPanel.EmojiPanelListener() {
			@Override
			public void onDelete() {
				typed.remove(typed.size() - 1);
			}

			@Override
			public void onEmojiSelected(String emojicon) {
				typed.add(emojicon);
			}
		});
		ViewPager pages = (ViewPager) root.findViewById(R.id.face_viewpager);
		// 80 faces make four pages of 24, the last one partly filled.
		assertEquals(4, pages.getAdapter().getCount());

		// Three full pages hold 72 faces, leaving 8 on the fourth; the first page's grid must hold
		// all 24.
		GridView first = (GridView) pages.getAdapter().instantiateItem(pages, 0);
		assertEquals(24, first.getAdapter().getCount());
		// Position 1 is picked before position 0, so typed.get(0) holds the face at position 1,
		// which must be U+1F601.
		first.performItemClick(null, 1, 1);
		first.performItemClick(null, 0, 0);
		assertEquals(new String(Character.toChars(0x1F601)), typed.get(0));
		// Delete drops the last pick, the face at position 0, leaving one.
		root.findViewById(R.id.emoji_delete).performClick();
		assertEquals(1, typed.size());
	}
}
