/*
 * Feeds hand-written JSON to JsonParser and ResponseParser and checks which field each key feeds
 * and which inputs are dropped. Most list inputs mix a complete item with one that has only its id
 * key; the short item is skipped and the complete one is read. BLOG and COMMENT are the complete
 * items the list tests reuse.
 */
package ideal.pet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ideal.pet.model.PetRecord;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Comment;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.share.ShareContent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parsers on the server's answers: good items are read, broken items and answers dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonParserTest {
	/**
	 * A blog row with every key the list parser reads. The assertions show which key feeds which
	 * field: for example, avatarsmall feeds avatar and praisenum feeds likeCount.
	 */
	private static final String BLOG = "{\"blogid\":\"5\",\"userid\":\"9\",\"name\":\"Mimi\",\"avatarsmall\":\"/a/9s.jpg\","
			+ "\"content\":\"hi\",\"picurl\":\"p5\",\"picnum\":2,\"time\":\"2016-03-01 10:00:00\",\"praisenum\":4,"
			+ "\"commentnum\":1,\"type\":\"video\",\"update_time\":\"2016-03-01 10:00:00\",\"varieties\":\"Corgi\",\"top\":1}";
	private static final String COMMENT = "{\"id\":\"3\",\"fromid\":\"9\",\"toid\":\"8\",\"content\":\"ok\",\"time\":\"t\","
			+ "\"fromname\":\"Mimi\",\"fromavatar\":\"/a.jpg\",\"toname\":\"Bo\",\"toavatar\":\"/b.jpg\",\"is_reply\":1}";

	@Test
	public void blogListKeepsGoodBlogsAndDropsBrokenOnes() {
		// Three entries: the full blog, one with only blogid, and the full blog wrapped under
		// "bloginfo". Two come back, so the wrapped blog is read and the short one is dropped.
		ArrayList<BlogItem> blogs = JsonParser.parseBlogList("[" + BLOG + ",{\"blogid\":\"6\"},{\"bloginfo\":" + BLOG + "}]");
		assertEquals(2, blogs.size());
		BlogItem blog = blogs.get(0);
		assertEquals("Mimi", blog.nickname);
		assertEquals("/a/9s.jpg", blog.avatar);
		assertEquals("p5", blog.picPath);
		assertEquals(4, blog.likeCount);
		assertEquals(1, blog.commentCount);
		assertEquals("Corgi", blog.petVariety);
		assertEquals(1, blog.itemType);
		// The input has no like key, so likeId keeps its default of "-1".
		assertEquals("-1", blog.likeId);
		// A JSON object in place of an array yields null, not an empty list.
		assertNull(JsonParser.parseBlogList("{\"errorcode\":\"0\"}"));
	}

	@Test
	public void aRedPacketSharesItsLinkWithItsThumbnailAndNeedsAllFourKeys() {
		ShareContent share = JsonParser.parseShareInfo("{\"share_title\":\"Gift\",\"share_desc\":\"For you\","
				+ "\"share_thumb\":\"http://images.example/t.png\",\"share_url\":\"http://petapp.example/r.php\"}");
		// share_url feeds linkUrl and share_thumb feeds imageUrl; with only share_title present,
		// the parser returns null.
		assertEquals("http://petapp.example/r.php", share.linkUrl);
		assertEquals("http://images.example/t.png", share.imageUrl);
		assertNull(JsonParser.parseShareInfo("{\"share_title\":\"Gift\"}"));
	}

	@Test
	public void commentsComeAsAnArrayOrInsideComments() {
		// The list may be a bare array or sit under "comments". In the bare array, the entry with
		// only an id is dropped, which leaves 1. fromid, fromname and toname feed userId, nickname
		// and replyNickname.
		ArrayList<Comment> bare = JsonParser.parseCommentList("[" + COMMENT + ",{\"id\":\"4\"}]");
		ArrayList<Comment> wrapped = JsonParser.parseCommentList("{\"comments\":[" + COMMENT + "]}");
		assertEquals(1, bare.size());
		assertEquals(1, wrapped.size());
		Comment c = wrapped.get(0);
		assertEquals("9", c.userId);
		assertEquals("Mimi", c.nickname);
		assertEquals("Bo", c.replyNickname);
		assertEquals(1, c.isReply);
	}

	@Test
	public void questionsNeedEveryKeyButTheDoctorsName() {
		String q = "{\"questionid\":\"11\",\"userid\":\"9\",\"doctor\":\"2\",\"vaccin\":1,\"sex\":0,\"old\":\"3\","
				+ "\"weight\":\"4.5\",\"type\":\"Corgi\",\"past\":\"\",\"question\":\"coughs\",\"picurl\":\"q11\","
				+ "\"picnum\":1,\"status\":0,\"answer\":\"\",\"time\":\"t\",\"answertime\":\"\"}";
		// The second question has only its id and is dropped. The fields don't follow the key
		// names: "type" feeds blood, "picurl" feeds picName, "question" feeds content and "vaccin"
		// feeds vaccinated.
		ArrayList<PetRecord> list = JsonParser.parseQuestionList("[" + q + ",{\"questionid\":\"12\"}]");
		assertEquals(1, list.size());
		PetRecord r = list.get(0);
		assertEquals("11", r.id);
		assertEquals("2", r.doctor);
		assertEquals("coughs", r.content);
		assertEquals("Corgi", r.blood);
		assertEquals("q11", r.picName);
		assertEquals(1, r.vaccinated);
	}

	@Test
	public void userFiguresKeepFollowingAndFollowersApart() {
		OtherUserInfo info = JsonParser.parseOtherUserInfo("{\"related_num\":\"3\",\"friend_num\":\"5\",\"is_concern\":\"1\","
				+ "\"background\":\"bg9\",\"rank_points\":40,\"rank_level\":2}");
		// related_num feeds relatedNum and friend_num feeds fanCount, which keeps the two counts
		// apart; background feeds bgImage and rank_level feeds level.
		assertEquals("3", info.relatedNum);
		assertEquals("5", info.fanCount);
		assertEquals("1", info.isConcern);
		assertEquals("bg9", info.bgImage);
		assertEquals(2, info.level);
	}

	@Test
	public void errorCodeIsReadFromErrorOrErrorcodeElse999() {
		// "error" wins over "errorcode" when both are present (3, not 0). An answer with neither
		// key, a bare number or null gives 999. For the message, "errormessage" wins over
		// "message".
		assertEquals(0, ResponseParser.getErrorCode("{\"errorcode\":\"0\"}"));
		assertEquals(3, ResponseParser.getErrorCode("{\"error\":3,\"errorcode\":0}"));
		assertEquals(999, ResponseParser.getErrorCode("{\"content\":[]}"));
		assertEquals(999, ResponseParser.getErrorCode("400"));
		assertEquals(999, ResponseParser.getErrorCode(null));
		assertEquals("bad", ResponseParser.getErrorMessage("{\"message\":\"x\",\"errormessage\":\"bad\"}"));
	}
}
