/*
 * Serializable post with owner, category and timestamp metadata and an ordered list of entries.
 */
package ideal.pet.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ownerId;
	public String name;
	public String description;
	public int category;
	public int count;
	public String avatarUrl;
	public String createdAt;
	public String updatedAt;

	/**
	 * Articles
	 */
	public ArrayList<Article> entries = new ArrayList<Article>();

	public String ownerName;
	
	/**
	 * Returns null for an index at or past the end, so getEntry(3) on three entries gives null; a
	 * negative index still throws from ArrayList.get.
	 */
	public Article getEntry(int i) {
		if(i >= entries.size())
			return null;
		
		return entries.get(i);
	}
	
	/**
	 * Appends a new Article with only id and title set. Duplicates are kept.
	 */
	public void addEntry(String id, String title) {
		Article article = new Article();
		article.id = id;
		article.title = title;
		entries.add(article);
	} 
	
	
}
