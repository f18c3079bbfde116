/*
 * Serializable holder for share text and URLs, with each field starting as an empty string.
 */
package ideal.pet.share;

import java.io.Serializable;

public class ShareContent implements Serializable{

	public String title = "";

	public String content = "";

	public String linkUrl = "";

	public String imageUrl = "";
}
