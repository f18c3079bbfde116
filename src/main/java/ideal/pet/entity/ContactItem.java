package ideal.pet.entity;

/**
 * A followed user in the contact list: the name shown, and the index letter it is sorted under
 * ("A" to "Z", or "#").
 */
public class ContactItem {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
