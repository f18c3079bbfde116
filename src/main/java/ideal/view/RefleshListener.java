package ideal.view;

/**
 * Told by RefleshLinearLayout when the user has pulled it far enough to refresh.
 */
public interface RefleshListener {
	public void onReflesh();
}
