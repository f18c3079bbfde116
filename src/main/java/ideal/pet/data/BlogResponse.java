package ideal.pet.data;

/**
 * A reply's text, handed to a BlogResponseListener.
 */
public class BlogResponse {
	public String data;

	public BlogResponse(String data) {
		this.data = data;
	}
}
