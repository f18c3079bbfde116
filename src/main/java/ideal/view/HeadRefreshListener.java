package ideal.view;

/**
 * Told by RefleshListView when its header is released to refresh.
 */
public interface HeadRefreshListener {
	public void onRefresh();
}
