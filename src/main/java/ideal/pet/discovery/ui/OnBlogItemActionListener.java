/*
 * Callback for an action on a blog item, giving the item, an action code and a selection index.
 */
package ideal.pet.discovery.ui;

import ideal.pet.model2.BlogItem;

public interface OnBlogItemActionListener {
	void onBlogItemAction(BlogItem blogItem, int action, int selection);
}
