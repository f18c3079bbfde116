package ideal.pet.model;

import java.io.Serializable;

/**
 * An article: its category, title, author, publish time (seconds), clicks, picture and content.
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String author = "";
	public String publishTime = "";
	public String clickCount = "";
	public String content = "";
	public String image = "";
	public String category = "";
	public int collectId;
}
