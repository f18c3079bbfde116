package ideal.pet.data;

/**
 * Receives a reply by its request type; response is null when the request failed.
 */
public interface BlogResponseListener {
	void onResponse(int type, BlogResponse response);
}
