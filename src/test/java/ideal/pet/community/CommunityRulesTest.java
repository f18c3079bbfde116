/*
 * Feeds literal JSON to JsonParser and checks what it keeps: an answer or a reply missing keys is
 * dropped, text that is not a list gives null, and a topic page without its total yields no items.
 */
package ideal.pet.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ideal.pet.community.api.JsonParser;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.SearchResult;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the community screens read the server's answers by. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {
    /**
     * One complete answer with two replies: the first reply has every key, the second only an id.
     */
    private static final String ANSWER = "{\"id\":\"7\",\"user_id\":\"u2\",\"name\":\"Bob\",\"avatarsmall\":\"/a.jpg\","
            + "\"community_id\":\"3\",\"info\":\"Keep her warm\",\"is_userful\":1,\"is_doctor\":0,\"comment_num\":1,"
            + "\"city\":\"Hangzhou\",\"province\":\"Zhejiang\",\"time\":\"2016-03-01 10:00:00\",\"comment_list\":[{\"id\":\"9\","
            + "\"from_userid\":\"u1\",\"from_name\":\"Alice\",\"from_avatar\":\"/b.jpg\",\"to_userid\":\"u2\",\"to_name\":\"Bob\","
            + "\"to_avatar\":\"/a.jpg\",\"answer_id\":\"7\",\"info\":\"Thanks\",\"time\":\"2016-03-01 11:00:00\"},{\"id\":\"10\"}]}";

    @Test
    public void anAnswerMissingAKeyIsDroppedAndSoIsABrokenReply() {
        // The second array entry has only id and info, so just one answer comes back.
        ArrayList<AnswerInfo> answers = JsonParser.parseCommentList("[" + ANSWER + ",{\"id\":\"8\",\"info\":\"half\"}]");
        assertEquals(1, answers.size());
        AnswerInfo answer = answers.get(0);
        assertEquals("Bob", answer.name);
        assertEquals("Keep her warm", answer.content);
        assertEquals(1, answer.useful);
        // comment_list had two entries, but only the complete one is kept.
        assertEquals(1, answer.comments.size());
        assertEquals("Alice", answer.comments.get(0).userName);
        // userName comes from from_name and replyUserName from to_name.
        assertEquals("Bob", answer.comments.get(0).replyUserName);
        assertEquals("Thanks", answer.comments.get(0).content);
        assertNull(JsonParser.parseCommentList("not a list"));
    }

    @Test
    public void aPageNeedsBothItsTotalAndItsList() {
        SearchResult page = JsonParser.parseTopicPage("{\"content\":{\"total\":{\"count\":1,\"totalPage\":3,\"page\":2},"
                + "\"list\":[{\"id\":\"3\",\"user_id\":\"u1\",\"name\":\"Alice\",\"avatarsmall\":\"\",\"title\":\"Cat\","
                + "\"type\":\"yiliao\",\"view_num\":4,\"answer_num\":1,\"is_best\":0,\"is_hot\":1,\"is_top\":0,"
                + "\"time\":\"2016-03-01 10:00:00\",\"city\":\"\",\"province\":\"\"}]}}");
        // page and totalPage are read from content.total, while the item fields come from
        // content.list.
        assertEquals(2, page.page);
        assertEquals(3, page.totalPage);
        assertEquals("Cat", page.items.get(0).title);
        // hot takes the value of is_hot, here 1.
        assertEquals(1, page.items.get(0).hot);
        // With total missing, the list is ignored and the result is an empty item list rather than
        // null.
        assertTrue(JsonParser.parseTopicPage("{\"content\":{\"list\":[{\"id\":\"3\"}]}}").items.isEmpty());
    }
}
