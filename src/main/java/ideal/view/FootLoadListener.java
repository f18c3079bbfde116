package ideal.view;

/**
 * Told by RefleshListView when its footer asks for the next page.
 */
public interface FootLoadListener {
	public void onFootLoad();
}
