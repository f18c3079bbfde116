package ideal.pet.contact.view;

import java.util.Comparator;

import ideal.pet.entity.ContactItem;

/**
 * Orders contacts by their index letter, A to Z, with "#" after Z.
 */
public class PinyinComparator implements Comparator<ContactItem> {

	public int compare(ContactItem o1, ContactItem o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
