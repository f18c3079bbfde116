/*
 * Tests PetInfoStore, the app's local database, opening a new instance for each test on the
 * current application. Because the store is a singleton, its field is cleared by reflection before
 * each test. The tests cover four kinds of data: the signed-in user, blog notices with an unread
 * state, the search history, and other users' figures.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ideal.pet.model2.BlogItem;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.PetDetail;
import ideal.pet.model2.UserInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local store PetInfo.db: the signed-in user, notices, searches and other users' figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PetInfoStoreTest {
	private PetInfoStore store;

	@Before
	public void openStore() throws Exception {
		// the store is a singleton; each test has a new application and data folder
		Field instance = PetInfoStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		store = PetInfoStore.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The setter names don't match what the getters read back. The assertions show that
	 * setPlaceName sets the user id, setAddress the nickname, setCity what getCity returns,
	 * setPhone the avatar and setWebsite the small avatar.
	 */
	private static UserInfo user(String id, String name, String avatar, String avatarSmall) {
		UserInfo user = new UserInfo();
		user.setPlaceName(id);
		user.setAddress(name);
		user.setCity("13800000000");
		user.setPhone(avatar);
		user.setWebsite(avatarSmall);
		return user;
	}

	@Test
	public void theCurrentUserIsKeptAndAnAvatarChangeKeepsTheName() {
		// No user is stored before the first save, and saving the same user twice still reads back
		// as that one user.
		assertNull(store.getUserInfo());
		store.saveUserInfo(user("9", "Mimi", "/a/9.jpg", "/a/9s.jpg"));
		store.saveUserInfo(user("9", "Mimi", "/a/9.jpg", "/a/9s.jpg"));
		UserInfo saved = store.getUserInfo();
		assertEquals("9", saved.getUserId());
		assertEquals("Mimi", saved.getNickname());
		assertEquals("/a/9s.jpg", saved.getAvatarSmall());

		// updateUserInfo returns true here. The empty nickname leaves the stored one in place, the
		// avatar changes, and the city, sent unchanged, stays.
		assertTrue(store.updateUserInfo(user("9", "", "/a/9b.jpg", "/a/9bs.jpg")));
		UserInfo updated = store.getUserInfo();
		assertEquals("Mimi", updated.getNickname());
		assertEquals("/a/9b.jpg", updated.getAvatar());
		assertEquals("13800000000", updated.getCity());
	}

	@Test
	public void noticesAreUnreadUntilCleared() {
		// Saves three notices for the same blog, with ranks 0 to 2 and times one second apart.
		for (int i = 0; i < 3; i++) {
			PetDetail notice = new PetDetail();
			notice.setLevel(1001);
			notice.setRank(i);
			notice.setBreed("8");
			notice.setStatus("2016-03-01 10:00:0" + i);
			BlogItem blog = new BlogItem();
			blog.blogId = "5";
			blog.likeCount = 4;
			notice.setOwner(blog);
			store.saveBlog(notice);
		}
		assertEquals(3, store.getBlogCount());
		List<PetDetail> unread = store.getNotiBlogs();
		// The newest comes first: the notice with rank 2 and the latest time leads, and it carries
		// its blog with likeCount 4.
		assertEquals(2, unread.get(0).getRank());
		assertEquals(4, unread.get(0).getOwner().likeCount);
		// Clearing brings the unread count to 0 but keeps the rows, since getBlogs still finds 3.
		// A limit of 0 returns all three, and offset 2 with limit 10 returns only the third.
		store.clearNotiBlogs();
		assertEquals(0, store.getBlogCount());
		assertEquals(3, store.getBlogs("noti_blog", 0, 0).size());
		assertEquals(1, store.getBlogs("noti_blog", 2, 10).size());
	}

	@Test
	public void searchesAreUniqueAndTheTenLatestComeFirst() {
		// containsKey answers true for each new word. For word3, which is already stored, it
		// answers false, and no second copy is kept.
		for (int i = 1; i <= 12; i++) {
			assertTrue(store.containsKey("word" + i));
		}
		assertFalse(store.containsKey("word3"));
		List<String> keys = store.getAllKeys();
		// Of the 12 words, only the 10 latest are listed, newest first: word12 down to word3, so
		// word1 and word2 drop out.
		assertEquals(10, keys.size());
		assertEquals("word12", keys.get(0));
		assertEquals("word3", keys.get(9));
		// hasAnyRecord answers true, and the history is empty afterwards.
		assertTrue(store.hasAnyRecord());
		assertTrue(store.getAllKeys().isEmpty());
	}

	@Test
	public void anotherUsersFiguresAreReplacedNotDuplicated() {
		OtherUserInfo info = new OtherUserInfo();
		info.userId = "8";
		info.relatedNum = "1";
		info.fanCount = "2";
		info.isConcern = "0";
		// The second save for user 8 replaces the first, with the new fan count and follow flag;
		// relatedNum was not changed and stays "1". An unknown id, 7, gives null.
		store.saveOtherUserInfo(null, info);
		info.fanCount = "3";
		info.isConcern = "1";
		store.saveOtherUserInfo(null, info);
		OtherUserInfo read = store.getOtherUser("8");
		assertEquals("3", read.fanCount);
		assertEquals("1", read.isConcern);
		assertEquals("1", read.relatedNum);
		assertNull(store.getOtherUser("7"));
	}
}
