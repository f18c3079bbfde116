package ideal.view;

/**
 * Told by ShowArticleLayout which of its top buttons was tapped.
 */
public interface OnTopClickListener {
	public void onTopClick(int index);
}
