package ideal.pet.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ideal.pet.api.PetInfoDbHelper;
import ideal.pet.entity.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the users kept in the app's local user tables (concern_userinfo: the users followed) as
 * contacts.
 */
public class ContactDao {
	private static ContactDao instance;
	private final PetInfoDbHelper helper;

	private ContactDao(Context context) {
		helper = new PetInfoDbHelper(context.getApplicationContext());
	}

	public static synchronized ContactDao getInstance(Context context) {
		if (instance == null) {
			instance = new ContactDao(context);
		}
		return instance;
	}

	/**
	 * The table's users in the order they were stored, from offset on, at most limit of them; a
	 * limit of 0 takes them all.
	 */
	public List<ContactItem> queryContacts(String table, int offset, int limit) {
		List<ContactItem> contacts = new ArrayList<ContactItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { "name" }, null, null, null, null, "_id",
				limit > 0 ? offset + "," + limit : null);
		try {
			while (cursor.moveToNext()) {
				ContactItem contact = new ContactItem();
				contact.setName(cursor.getString(0));
				contacts.add(contact);
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}
