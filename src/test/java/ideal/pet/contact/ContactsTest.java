package ideal.pet.contact;

import static ideal.pet.chat.ChatTesting.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvaNex.Fresh;

import ideal.pet.R;
import ideal.pet.api.PetInfoDbHelper;
import ideal.pet.chat.ChatTesting;
import ideal.pet.contact.ui.ContactFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The contact list: the followed users kept on this device, under A-Z, with a filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void followed() throws Exception {
		// Runs before the inserts, so the four rows below are written after it.
		ChatTesting.fresh();
		SQLiteDatabase db = new PetInfoDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Lowercase, uppercase, a Chinese name and a leading digit give each sorting case the test
		// below checks.
		for (String name : new String[] { "Bob", "王医生", "alice", "9lives" }) {
			ContentValues row = new ContentValues();
			row.put("name", name);
			db.insert("concern_userinfo", null, row);
		}
		db.close();
	}

	@After
	public void forget() {
		Fresh.resetServer();
	}

	private static Activity shown(ContactFragment contacts) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
		// commitNow attaches the fragment and builds its views at once, so the list can be found
		// right after this returns.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
		return host;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through getView and all its texts taken, so a row that starts a
			// section gives its letter and then its name.
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	@Test
	public void contactsAreSortedUnderTheirLettersAndFiltered() {
		Activity host = shown(new ContactFragment());
		ListView list = (ListView) host.findViewById(R.id.country_lvcountry);
		// Lowercase "alice" sorts under A, the Chinese name under W, and the name starting with a
		// digit under "#" at the end.
		assertEquals(Arrays.asList("A", "alice", "B", "Bob", "W", "王医生", "#", "9lives"), rows(list));

		((EditText) host.findViewById(R.id.filter_edit)).setText("王");
		assertEquals(Arrays.asList("W", "王医生"), rows(list));
		((EditText) host.findViewById(R.id.filter_edit)).setText("B");
		// "B" matches only Bob, and the filter keeps each match's section letter.
		assertEquals(Arrays.asList("B", "Bob"), rows(list));
	}

	@Test
	public void aFilterThatMatchesNobodyShowsTheEmptyNote() {
		Activity host = shown(new ContactFragment());
		((EditText) host.findViewById(R.id.filter_edit)).setText("zz");
		// With no match the adapter is empty and the no-contact note is shown.
		assertEquals(0, ((ListView) host.findViewById(R.id.country_lvcountry)).getAdapter().getCount());
		assertEquals(View.VISIBLE, host.findViewById(R.id.no_contact_tv).getVisibility());
	}
}
