/*
 * Converts JSON text returned by the server into the app's model objects, with one static method
 * per response type and nothing kept between calls, so the methods can be called in any order. The
 * list methods take raw text and find the array, either at the top level or under a key such as
 * content, articlelist, levellist or comments. They hand each element to a per-item parser that
 * copies named keys into a newly created model. Most item parsers read required keys with
 * getString or getInt, whose exception on a missing or mistyped key makes the item null so the
 * list method can drop it. The ad, level, user, friend and consult parsers instead return the
 * partly filled object. Null or empty text gives null from each method that takes a string.
 */
package ideal.pet.api;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ideal.pet.model.ActivityInfo;
import ideal.pet.model.AdItem;
import ideal.pet.model.Article;
import ideal.pet.model.Attachment;
import ideal.pet.model.Notification2;
import ideal.pet.model.PetRecord;
import ideal.pet.model.PostDetail;
import ideal.pet.model.TreatmentInfo;
import ideal.pet.model.UserSettings;
import ideal.pet.model2.ActivityItem;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Comment;
import ideal.pet.model2.Details;
import ideal.pet.model2.LikesItem;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.Record;
import ideal.pet.model2.Selection;
import ideal.pet.model2.UserInfo;
import ideal.pet.personal.ui.signin.SignInNotice;
import ideal.pet.share.ShareContent;
import ideal.util.Logger;

/**
 * 解析接口返回的json数据
 */
public class JsonParser {

    /**
     * Expects an object whose content value holds another object with a list array. Because
     * getString turns a nested object or array into its JSON text, re-parsing at each step works
     * whether the server sends content and list as embedded JSON strings or as nested values.
     * Returns null for null or empty input, an empty content value, or any JSON error, so a single
     * malformed envelope loses the whole list rather than returning part of it.
     */
    public static ArrayList<ActivityItem> parseActivityList(String string) {
        if (string == null || TextUtils.isEmpty(string)) {
            return null;
        }

        ArrayList<ActivityItem> activityItems = new ArrayList<>();

        try
        {
            JSONObject jsonObject = new JSONObject(string);

            //获取content字符串
            string = jsonObject.getString("content");
            if (!TextUtils.isEmpty(string))
            {
                //获取list字符串
                String list = new JSONObject(string).getString("list");
                JSONArray jsonArray = new JSONArray(list);
                ActivityItem activityItem;
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    activityItem = parseActivityDetail((JSONObject) jsonArray.get(i));
                    // A failed item comes back as null and is dropped, as in parseAdList and
                    // parseBlogList.
                    if (activityItem != null) {
                        activityItems.add(activityItem);
                    }
                }
            }
            else
            {
                // An empty content string, for example {"content":""}, is reported as null rather
                // than as an empty list, so callers see the same result as for a parse failure.
                activityItems = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activityItems = null;
        }

        return activityItems;
    }


    /**
     * Reads a bare top-level array of ad objects. getJSONObject(i) throws for an element that is
     * not an object, which ends the loop and turns the whole result into null. Elements that are
     * objects each yield an AdItem, because parseAdInfo keeps partly filled items. An empty array
     * gives an empty list.
     */
    public static ArrayList<AdItem> parseAdList(String string) {
        if (string == null || TextUtils.isEmpty(string))
        {
            return null;
        }

        ArrayList<AdItem> adItems = new ArrayList<>();
        AdItem adItem;

        try
        {
            JSONArray jsonArray = new JSONArray(string);
            int size = jsonArray.length();

            for (int i = 0; i < size; i++)
            {
                adItem = parseAdInfo(jsonArray.getJSONObject(i));
                if (adItem != null)
                {
                    adItems.add(adItem);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            adItems = null;
        }

        return adItems;
    }


    /**
     * Copies one activity object into an ActivityItem. The first ten keys, activity_id through
     * end_time, are required: a missing one, or a status, type or num_limit value that can't be
     * read as an int, throws, and the method returns null, discarding fields already copied. Keys
     * read under has() are optional and leave the ActivityItem's own values when absent. A present
     * optional key with the wrong type, such as browse_num set to "many", still fails the whole
     * item.
     */
    public static ActivityItem parseActivityDetail(JSONObject jsonObject) {

        ActivityItem activityItem = null;

        if (jsonObject != null)
        {
            activityItem = new ActivityItem();

            String jsonKey = null;

            try
            {
                jsonKey = "activity_id";
                activityItem.id = jsonObject.getString(jsonKey);

                jsonKey = "title";
                activityItem.title = jsonObject.getString(jsonKey);

                jsonKey = "title_pic";
                activityItem.titlePic = jsonObject.getString(jsonKey);

                jsonKey = "detail";
                activityItem.detail = jsonObject.getString(jsonKey);

                jsonKey = "applicants";
                activityItem.applicants = jsonObject.getString(jsonKey);

                jsonKey = "status";
                activityItem.status = jsonObject.getInt(jsonKey);

                jsonKey = "type";
                activityItem.type = jsonObject.getInt(jsonKey);

                jsonKey = "num_limit";
                activityItem.numLimit = jsonObject.getInt(jsonKey);

                jsonKey = "start_time";
                activityItem.startTime = jsonObject.getString(jsonKey);

                jsonKey = "end_time";
                activityItem.endTime = jsonObject.getString(jsonKey);

                jsonKey = "browse_num";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.browseCount = jsonObject.getInt(jsonKey);
                }

                jsonKey = "is_attended";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.isAttended = jsonObject.getInt(jsonKey);
                }

                jsonKey = "blog_ids";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.blogIds = jsonObject.getString(jsonKey);
                }

                jsonKey = "label";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.label = jsonObject.getString(jsonKey);
                }

                jsonKey = "small_pic";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.smallPic = jsonObject.getString(jsonKey);
                }

                jsonKey = "commentnum";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.commentCount = jsonObject.getInt(jsonKey);
                }

                jsonKey = "text_detail";
                if (jsonObject.has(jsonKey))
                {
                    activityItem.textDetail = jsonObject.getString(jsonKey);
                }

                // Runs only when every required key above has parsed, so a logged value belongs to
                // an item that is about to be returned.
                Logger.log("parse_text_detail="+activityItem.textDetail);

            } catch (JSONException e) {
                e.printStackTrace();
                activityItem = null;
            }
        }

        return activityItem;
    }

    /**
     * Every key is optional, and unlike most item parsers here a JSONException does not discard
     * the item: the catch only prints the trace, and the partly filled AdItem is returned. Keys
     * are read in order, so a display_time that can't be read as an int leaves the earlier string
     * fields set and the item is still handed back to parseAdList.
     */
    public static AdItem parseAdInfo(JSONObject jsonObject) {

        AdItem adItem = null;

        if (jsonObject == null)
        {
            return null;
        }

        adItem = new AdItem();

        String jsonKey = null;

        try
        {
            jsonKey = "id";
            if (jsonObject.has(jsonKey))
            {
                adItem.id = jsonObject.getString(jsonKey);
            }

            jsonKey = "ad_link";
            if (jsonObject.has(jsonKey))
            {
                adItem.link = jsonObject.getString(jsonKey);
            }

            jsonKey = "ad_name";
            if (jsonObject.has(jsonKey))
            {
                adItem.name = jsonObject.getString(jsonKey);
            }

            jsonKey = "ad_pic";
            if (jsonObject.has(jsonKey))
            {
                adItem.imageUrl = jsonObject.getString(jsonKey);
            }

            jsonKey = "ad_pic1";
            if (jsonObject.has(jsonKey))
            {
                adItem.adPic1 = jsonObject.getString(jsonKey);
            }

            jsonKey = "end_time";
            if (jsonObject.has(jsonKey))
            {
                adItem.endTime = jsonObject.getString(jsonKey);
            }

            jsonKey = "start_time";
            if (jsonObject.has(jsonKey))
            {
                adItem.startTime = jsonObject.getString(jsonKey);
            }

            jsonKey = "display_time";
            if (jsonObject.has(jsonKey))
            {
                adItem.displayTime = jsonObject.getInt(jsonKey);
            }


        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return adItem;
    }

    /**
     * 解析文章列表
     */
    public static ArrayList<Article> parseArticleList(String string) {
        // Accepts an object with errorcode and articlelist. errorcode is read as text, so both 0
        // and "0" pass the check, and any other code returns null. Each array element is turned
        // back into JSON text by getString and re-parsed by parseArticle; elements that fail there
        // are dropped. A JSON error, such as a missing articlelist, is caught without clearing the
        // list, so the caller gets the articles collected so far. That list is empty when the
        // failure comes before the loop.
        if (TextUtils.isEmpty(string) || string == null)
            return null;

        ArrayList<Article> articles = new ArrayList<Article>();
        Article article = null;

        try {
            JSONObject jsonObject = new JSONObject(string);
            String errorcode = jsonObject.getString("errorcode");
            if (errorcode.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("articlelist");
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    String s = jsonArray.getString(i);
                    article = parseArticle(s);
                    if (article != null) {
                        articles.add(article);
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return articles;
    }

    /**
     * 解析文章
     */
    public static Article parseArticle(String string) {
        // Parses one article from JSON text. Every key is optional, so an empty object {} yields
        // an Article holding only its own initial values. Only collect_id can fail on type, since
        // it is read with getInt; a value like "abc" throws, the whole article becomes null, and
        // parseArticleList then drops it.
        if (string == null || TextUtils.isEmpty(string))
            return null;

        String jsonKey;
        Article article = new Article();

        try {
            JSONObject jsonObject = new JSONObject(string);

            jsonKey = "id";
            if (jsonObject.has(jsonKey)) {
                article.id = jsonObject.getString(jsonKey);
            }

            jsonKey = "ftitle";
            if (jsonObject.has(jsonKey)) {
                article.title = jsonObject.getString(jsonKey);
            }

            jsonKey = "author";
            if (jsonObject.has(jsonKey)) {
                article.author = jsonObject.getString(jsonKey);
            }

            jsonKey = "mdate";
            if (jsonObject.has(jsonKey)) {
                article.publishTime = jsonObject.getString(jsonKey);
            }

            jsonKey = "fclick";
            if (jsonObject.has(jsonKey)) {
                article.clickCount = jsonObject.getString(jsonKey);
            }

            jsonKey = "info";
            if (jsonObject.has(jsonKey)) {
                article.content = jsonObject.getString(jsonKey);
            }

            jsonKey = "fpath";
            if (jsonObject.has(jsonKey)) {
                article.image = jsonObject.getString(jsonKey);
            }

            jsonKey = "flevel";
            if (jsonObject.has(jsonKey)) {
                article.category = jsonObject.getString(jsonKey);
            }

            jsonKey = "collect_id";
            if (jsonObject.has(jsonKey)) {
                article.collectId = jsonObject.getInt(jsonKey);
            }

        } catch (JSONException e) {
            article = null;
            e.printStackTrace();
        }
        return article;
    }

    /**
     * Reads the levellist value, re-parsing its text as an array, and turns each element into a
     * PostDetail. Entries are added without a null check because parseLevelObject returns a
     * PostDetail for any non-null object. An element missing keys still produces a partly filled
     * PostDetail, since parseLevelObject catches its own errors. Only a missing or non-array
     * levellist reaches the catch here, which then returns the empty list. Null or empty input
     * returns null.
     */
    public static ArrayList<PostDetail> parseLevelList(String string) {
        ArrayList<PostDetail> postDetails = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        postDetails = new ArrayList<PostDetail>();

        PostDetail postDetail;

        try {
            JSONObject jsonObject = new JSONObject(string);
            String s_test = jsonObject.getString("levellist");
            JSONArray jsonArray = new JSONArray(s_test);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                postDetail = parseLevelObject(jsonObject1);
                // The log line includes the number of article entries the level received from its
                // artices array.
                Log.w("ARZE", "jsonObject1------>" + jsonObject1.toString() + postDetail.entries.size());
                postDetails.add(postDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postDetails;
    }

    /**
     * Fills a PostDetail from one level object, reading nine scalar keys in order and then the
     * artices list, whose elements each pass an id and ftitle pair to addEntry. An exception stops
     * the reads at the failing key, but the object is still returned. A level missing keyword
     * keeps the earlier fields and gets no entries from artices. An entry missing ftitle stops the
     * loop, but the entries before it stay added.
     */
    private static PostDetail parseLevelObject(JSONObject jsonObject) {

        PostDetail postDetail = null;
        if (jsonObject == null) {
            return null;
        }

        postDetail = new PostDetail();

        String jsonKey = null;

        try {
            jsonKey = "id";
            postDetail.category = jsonObject.getInt(jsonKey);

            jsonKey = "flevel";
            postDetail.name = jsonObject.getString(jsonKey);

            jsonKey = "lan";
            postDetail.description = jsonObject.getString(jsonKey);

            jsonKey = "fname";
            postDetail.ownerName = jsonObject.getString(jsonKey);

            jsonKey = "asc_no";
            postDetail.ownerId = jsonObject.getString(jsonKey);

            jsonKey = "en_fname";
            postDetail.avatarUrl = jsonObject.getString(jsonKey);

            jsonKey = "isopen";
            postDetail.count = jsonObject.getInt(jsonKey);

            jsonKey = "vvv";
            postDetail.createdAt = jsonObject.getString(jsonKey);

            jsonKey = "keyword";
            postDetail.updatedAt = jsonObject.getString(jsonKey);

            jsonKey = "artices";
            // The value is fetched as text and re-parsed, which accepts both an array value and a
            // string that holds array JSON.
            String s_test = jsonObject.getString(jsonKey);
            JSONArray jsonArray = new JSONArray(s_test);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                String id = jsonObject1.getString("id");
                String titles = jsonObject1.getString("ftitle");
                postDetail.addEntry(id, titles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postDetail;
    }


    /**
     * Uses the same envelope as parseArticleList, but with the array under content, and it returns
     * null on a JSON error instead of a partial list. Each element is converted to text and parsed
     * by parseNotification, and a notification missing a required field is left out. For example,
     * a code-0 response with three items, one lacking notification_time, yields a list of two.
     */
    public static ArrayList<Notification2> parseNotificationList(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                String errorcode = jsonObject.getString("errorcode");
                if (errorcode.equals("0")) {
                    ArrayList<Notification2> notifications = new ArrayList<Notification2>();
                    Notification2 notification = null;
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        String s = jsonArray.getString(i);
                        notification = parseNotification(s);
                        if (notification != null) {
                            notifications.add(notification);
                        }
                    }
                    return notifications;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for null or empty input and after a caught JSON error.
        return null;
    }

    /**
     * Parses the text into an object and passes it to parseTreatmentObject, which handles both a
     * bare treatment object and one wrapped under treatment. Returns null for null, empty or
     * unparseable text, and when a required treatment field is missing.
     */
    public static TreatmentInfo parseTreatment(String string) {
        if (string == null || TextUtils.isEmpty(string))
            return null;

        TreatmentInfo notification = null;
        try {
            JSONObject jsonObject = new JSONObject(string);
            notification = parseTreatmentObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Maps one question object onto a PetRecord. The sixteen keys from questionid through
     * answertime are required, with vaccin, sex, picnum and status read as ints;
     * parseTreatmentObject reads the same key set into TreatmentInfo. Only doctor_name and
     * doctor_avatar may be absent. Any failure returns null, so parseQuestionList can skip the
     * item.
     */
    public static PetRecord parseQuestion(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        PetRecord question = new PetRecord();
        String jsonKey = null;

        try {
            jsonKey = "questionid";
            question.id = jsonObject.getString(jsonKey);

            jsonKey = "userid";
            question.userId = jsonObject.getString(jsonKey);

            jsonKey = "doctor";
            question.doctor = jsonObject.getString(jsonKey);

            jsonKey = "vaccin";
            question.vaccinated = jsonObject.getInt(jsonKey);

            jsonKey = "sex";
            question.sex = jsonObject.getInt(jsonKey);

            jsonKey = "old";
            question.age = jsonObject.getString(jsonKey);

            jsonKey = "weight";
            question.weight = jsonObject.getString(jsonKey);

            jsonKey = "type";
            question.blood = jsonObject.getString(jsonKey);

            jsonKey = "past";
            question.pastHistory = jsonObject.getString(jsonKey);

            jsonKey = "question";
            question.content = jsonObject.getString(jsonKey);

            jsonKey = "picurl";
            question.picName = jsonObject.getString(jsonKey);

            jsonKey = "picnum";
            question.picCount = jsonObject.getInt(jsonKey);

            jsonKey = "status";
            question.status = jsonObject.getInt(jsonKey);

            jsonKey = "answer";
            question.result = jsonObject.getString(jsonKey);

            jsonKey = "time";
            question.dateTime = jsonObject.getString(jsonKey);

            jsonKey = "answertime";
            question.answerTime = jsonObject.getString(jsonKey);

            jsonKey = "doctor_name";
            if (jsonObject.has(jsonKey))
                question.nick = jsonObject.getString(jsonKey);

            jsonKey = "doctor_avatar";
            if (jsonObject.has(jsonKey))
                question.avatarSmall = jsonObject.getString(jsonKey);

        } catch (JSONException e) {
            question = null;
            e.printStackTrace();
        }

        return question;
    }

    /**
     * Expects a bare array of question objects. A JSON error in the array itself, such as text
     * that is an object rather than an array, returns null rather than a partial list. An empty
     * array returns an empty list.
     */
    public static ArrayList<PetRecord> parseQuestionList(String string) {
        ArrayList<PetRecord> questionItems = null;

        if (TextUtils.isEmpty(string))
            return null;

        questionItems = new ArrayList<PetRecord>();

        PetRecord questionItem;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray(string);

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                questionItem = parseQuestion((JSONObject) jsonArray.get(i));
                // parseQuestion returns null for an item missing any required key, and that item
                // is dropped.
                if (questionItem != null) {
                    questionItems.add(questionItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            questionItems = null;
        }

        return questionItems;
    }


    /**
     * Eight keys are required, and a missing one or a non-integer notification_type returns null.
     * read is set only when is_read is present, and only the value 1 counts as read, so is_read 0
     * and 2 both give false. When is_read is absent, the field keeps whatever Notification2 starts
     * with.
     */
    public static Notification2 parseNotification(String string) {
        if (!TextUtils.isEmpty(string)) {
            Notification2 notification = new Notification2();
            try {
                JSONObject jsonObject = new JSONObject(string);
                notification.id = jsonObject.getString("Id");
                notification.userId = jsonObject.getString("user_id");
                notification.title = jsonObject.getString("notification_title");
                notification.img = jsonObject.getString("notification_img");
                notification.content = jsonObject.getString("notification_content");
                notification.type = jsonObject.getInt("notification_type");
                notification.time = jsonObject.getString("notification_time");
                notification.data = jsonObject.getString("notification_data");
                if (jsonObject.has("is_read")) {
                    notification.read = (jsonObject.getInt("is_read") == 1);
                }
            } catch (JSONException e) {
                notification = null;
                e.printStackTrace();
            }
            return notification;
        }
        return null;
    }


    /**
     * 解析用户列表
     */

    public static ArrayList<UserInfo> parseUserList(String string) {
        // Builds one UserInfo per array element through parseUserObject. parseUserObject keeps
        // partly filled objects, so an element missing avatar still appears in the list, with only
        // userid, name, phone and registertime set. Text that isn't an array returns null.
        ArrayList<UserInfo> userInfos = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            userInfos = new ArrayList<UserInfo>();

            UserInfo userInfo;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    userInfo = new UserInfo();
                    userInfo = parseUserObject((JSONObject) jsonArray.get(i));
                    userInfos.add(userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userInfos = null;
            }
        }
        return userInfos;
    }
    /**
     * Parses a bare array of like notices. Each element goes through parseBlogNoticeObject, which
     * returns null when any of its six keys is missing, and such elements are skipped. Text that
     * isn't an array returns null.
     */
    public static ArrayList<LikesItem> parseBlogNoticeList(String string) {
        ArrayList<LikesItem> blogLikesItems = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            blogLikesItems = new ArrayList<LikesItem>();

            LikesItem blogLikesItem;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    blogLikesItem = parseBlogNoticeObject((JSONObject) jsonArray.get(i));

                    if(blogLikesItem != null)
                    {
                        blogLikesItems.add(blogLikesItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                blogLikesItems = null;
            }
        }
        return blogLikesItems;
    }

    /**
     * 解析附近的人列表
     */
    public static ArrayList<UserInfo> parseNearbyUserList(String string) {
        // Follows parseUserList but hands each element to parseNearbyUser, which also requires
        // distance, latitude and longitude. Text that isn't an array returns null, and an empty
        // array returns an empty list.
        ArrayList<UserInfo> userInfos = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            userInfos = new ArrayList<UserInfo>();

            UserInfo userInfo;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    userInfo = new UserInfo();
                    userInfo = parseNearbyUser((JSONObject) jsonArray.get(i));
                    // parseNearbyUser returns null for an entry missing any key, and that entry is
                    // dropped.
                    if (userInfo != null) {
                        userInfos.add(userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userInfos = null;
            }
        }
        return userInfos;
    }

    /**
     * 获取动弹列表
     */
    public static ArrayList<BlogItem> parseBlogList(String string) {
        // Turns a bare array of blog objects into BlogItems via parseBlogObject. That parser also
        // unwraps a bloginfo member, so the array may hold plain blog objects or wrappers like
        // {"bloginfo":{...}}. Items missing a required key come back null and are skipped. Text
        // that isn't an array gives null.
        ArrayList<BlogItem> blogItems = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            blogItems = new ArrayList<BlogItem>();

            BlogItem blogItem;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    blogItem = parseBlogObject((JSONObject) jsonArray.get(i));

                    if(blogItem != null)
                    {
                        blogItems.add(blogItem);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                blogItems = null;
            }
        }
        return blogItems;
    }

    /**
     * Each array element holds a date and a content object, which parseDailyStarInfo expands into
     * a Selection. Text that isn't an array returns null, and an empty array returns an empty
     * list.
     */
    public static ArrayList<Selection> parseDailyStarList(String string) {
        ArrayList<Selection> blogItems = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            blogItems = new ArrayList<Selection>();
            Selection blogItem;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                for (int i = 0; i < jsonArray.length(); i++) {
                    blogItem = parseDailyStarInfo((JSONObject) jsonArray.get(i));
                    // A daily-star entry that fails to parse is dropped.
                    if (blogItem != null) {
                        blogItems.add(blogItem);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                blogItems = null;
            }
        }
        return blogItems;
    }

    /**
     * Converts a bare array of rank objects into Records with parseRankInfo, which needs userid,
     * name, avatarSmall, total and rank on each element. Keys are case-sensitive: this one is
     * avatarSmall with a capital S, while the user and blog parsers read avatarsmall.
     */
    public static ArrayList<Record> parseRankList(String string) {
        ArrayList<Record> blogItems = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            blogItems = new ArrayList<Record>();
            Record blogItem;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    blogItem = parseRankInfo((JSONObject) jsonArray.get(i));
                    // A rank entry missing a key is dropped.
                    if (blogItem != null) {
                        blogItems.add(blogItem);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                blogItems = null;
            }
        }
        return blogItems;
    }

    /**
     * 解析用户信息
     */
    public static UserInfo parseUserInfo(String string) {
        // Parses a single user object with parseUserObject. Returns null only for null, empty or
        // non-object text; a user object missing keys still returns a partly filled UserInfo.
        UserInfo userInfo = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                userInfo = parseUserObject(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    /**
     * Reads only the first element of a JSON array and copies five consultation keys into a
     * UserSettings, with status as an int. The object is created before parsing and kept on
     * failure. An empty array [] makes getJSONObject(0) throw and returns a UserSettings with no
     * fields set. A missing doctor_avatar returns one with the first four fields set. Only null or
     * empty input gives null, and elements after index 0 are ignored.
     */
    public static UserSettings parseConsult(String string) {
        UserSettings userSettings = null;

        if (!TextUtils.isEmpty(string)) {
            String jsonKey = null;
            userSettings = new UserSettings();
            try {
                JSONArray jsonArray = new JSONArray(string);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                jsonKey = "questionid";
                userSettings.title = jsonObject.getString(jsonKey);

                jsonKey = "status";
                userSettings.version = jsonObject.getInt(jsonKey);

                jsonKey = "huanxin_id";
                userSettings.url = jsonObject.getString(jsonKey);

                jsonKey = "doctor_name";
                userSettings.path = jsonObject.getString(jsonKey);

                jsonKey = "doctor_avatar";
                userSettings.remark = jsonObject.getString(jsonKey);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userSettings;
    }

    /**
     * Accepts either an object with a userinfo sub-object or the user object itself, so
     * {"userinfo":{"userid":...}} and {"userid":...} give the same result. userid, avatar and
     * avatarsmall are all required, and unlike parseUserObject, a missing one returns null.
     */
    public static UserInfo parseUserDetail(String string) {
        UserInfo userInfo = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            userInfo = new UserInfo();
            try {
                JSONObject jsonObject_with_user_info = new JSONObject(string);
                JSONObject jsonObject;
                if (jsonObject_with_user_info.has("userinfo"))
                    jsonObject = jsonObject_with_user_info
                            .getJSONObject("userinfo");
                else
                    jsonObject = jsonObject_with_user_info;

                userInfo.setPlaceName(jsonObject.getString("userid"));

                userInfo.setPhone(jsonObject.getString("avatar"));

                userInfo.setWebsite(jsonObject.getString("avatarsmall"));

            } catch (JSONException e) {
                e.printStackTrace();
                userInfo = null;
            }
        }

        return userInfo;
    }

    /**
     * 获取用户动弹信息
     */
    public static BlogItem parseBlogInfo(String string)
    {
        // Parses JSON text and delegates to parseBlogObject, so a single blog may also arrive
        // wrapped under bloginfo. Returns null for null, empty or malformed text and for a blog
        // missing a required key.
        BlogItem blogItem = null;

        if(string != null && !TextUtils.isEmpty(string))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(string);

                blogItem = parseBlogObject(jsonObject);

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return blogItem;
    }
    /**
     * Builds a Selection from a date and a content object whose rank is required; a missing date,
     * content or rank returns null. firstRank and ownRank are optional, and each goes through
     * parseBlogObject. A blog that is present but incomplete leaves that field null without
     * failing the Selection, so callers must check first and second even when the server sent the
     * keys.
     */
    public static Selection parseDailyStarInfo(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        Selection selection = new Selection();
        try
        {
            selection.label = jsonObject.getString("date");
            JSONObject jsonObject_content = jsonObject.getJSONObject("content");
            selection.index = jsonObject_content.getInt("rank");

            if(jsonObject_content.has("firstRank")) {
                Logger.log("object.has---firstRank---");
                selection.first = parseBlogObject(jsonObject_content.getJSONObject("firstRank"));
            }
            if(jsonObject_content.has("ownRank")) {
                Logger.log("object.has---ownRank---");
                selection.second = parseBlogObject(jsonObject_content.getJSONObject("ownRank"));
            }
        } catch (JSONException e) {
            selection = null;
            e.printStackTrace();
            Logger.log("DailyStar--JSONException---");
        }
        return selection;
    }
    /**
     * All five keys are required and read as strings, so a numeric total like 120 becomes "120".
     * Any missing key returns null, and parseRankList drops the entry.
     */
    public static Record parseRankInfo(JSONObject jsonObject)
    {
        if (jsonObject == null)
            return null;

        Record record = new Record();
        try {

            record.imageUrl = jsonObject.getString("userid");

            record.title = jsonObject.getString("name");

            record.subtitle = jsonObject.getString("avatarSmall");

            record.extra = jsonObject.getString("total");

            record.note = jsonObject.getString("rank");
        } catch (JSONException e) {
            record = null;
            e.printStackTrace();
            Logger.log("---JSONException-Exception e--------");
        }
        return record;
    }

    /**
     * 解析评论列表
     */
    public static ArrayList<Comment> parseCommentList(String string) {
        // Accepts two shapes: an object carrying a comments array, or a bare array. The inner try
        // attempts the object form first; if the text isn't an object or lacks comments, it falls
        // back to parsing the text as an array. When both fail, as for {"list":[]}, the fallback's
        // exception reaches the outer catch and the method returns null.
        ArrayList<Comment> commentInfos = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            commentInfos = new ArrayList<Comment>();

            Comment zhenQiuXiuComment;

            try {

                JSONArray jsonArray;

                // 先按带comments字段的对象解析，失败时按数组解析
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    jsonArray = jsonObject.getJSONArray("comments");
                } catch (JSONException e) {
                    jsonArray = new JSONArray(string);
                }

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    zhenQiuXiuComment = parseCommentObject((JSONObject) jsonArray.get(i));
                    // A comment missing a required key is dropped.
                    if (zhenQiuXiuComment != null) {
                        commentInfos.add(zhenQiuXiuComment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commentInfos = null;
            }
        }
        return commentInfos;
    }

    /**
     * 解析评论信息
     */
    public static Comment parseCommentInfo(String string) {
        // Parses one comment object through parseCommentObject. Returns null when the text is
        // null, empty or not an object, or when it lacks any of the nine required comment keys.
        Comment zhenQiuXiuComment = null;

        if (string != null && !TextUtils.isEmpty(string)) {

            try {
                JSONObject jsonObject = new JSONObject(string);

                zhenQiuXiuComment = parseCommentObject(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return zhenQiuXiuComment;
    }

    /**
     * Single-object counterpart of parseBlogNoticeList. Returns null on malformed text, or when
     * id, blogid, fromid, fromname, fromavatar or time is absent.
     */
    public static LikesItem parseBlogNotice(String string) {
        LikesItem blogLikesItem = null;

        if (string != null && !TextUtils.isEmpty(string)) {

            try {
                JSONObject jsonObject = new JSONObject(string);

                blogLikesItem = parseBlogNoticeObject(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return blogLikesItem;
    }

    /**
     * Parses another user's profile statistics via parseStatsObject. Returns null for null, empty
     * or malformed text, and when a required statistic is missing.
     */
    public static OtherUserInfo parseOtherUserInfo(String string) {
        OtherUserInfo otherUserInfo = null;

        if (string != null && !TextUtils.isEmpty(string)) {

            try {
                JSONObject jsonObject = new JSONObject(string);

                otherUserInfo = parseStatsObject(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return otherUserInfo;
    }

    /**
     * Builds one Attachment per array element with parseFriendObject, which keeps partly filled
     * objects, so the list length matches the array. A JSON error is caught without clearing the
     * list, so text that isn't an array returns an empty list rather than null. Null or empty
     * input still gives null.
     */
    public static ArrayList<Attachment> parseFriendList(String string) {
        ArrayList<Attachment> attachments = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            attachments = new ArrayList<Attachment>();

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(string);

                for (int i = 0; i < jsonArray.length(); i++) {
                    attachments.add(parseFriendObject((JSONObject) jsonArray.get(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attachments;
    }

    /**
     * Reads four counters as strings into a Details, so a number such as 5 is stored as "5". All
     * four keys are required, and a missing one returns null rather than a partly filled Details.
     */
    public static Details parseStatsInfo(String string)
    {
        Details details = null;
        if (string != null && !TextUtils.isEmpty(string))
        {
            details = new Details();
            try
            {
                JSONObject jsonObject = new JSONObject(string);
                details.code = jsonObject.getString("likednum");
                details.label = jsonObject.getString("blognum");
                details.body = jsonObject.getString("elitenum");
                details.extra = jsonObject.getString("dailystarnum");
            }
            catch (JSONException e)
            {
                details = null;
                e.printStackTrace();
            }
        }

        return details;
    }


    /**
     * 解析分享信息
     */
    public static ShareContent parseShareInfo(String string) {
        // Copies share_title, share_desc, share_url and share_thumb into a ShareContent. All four
        // are required, so a response lacking share_thumb yields null.
        ShareContent shareContent = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            shareContent = new ShareContent();
            try
            {
                JSONObject jsonObject = new JSONObject(string);

                shareContent.title = jsonObject.getString("share_title");

                shareContent.content = jsonObject.getString("share_desc");

                shareContent.linkUrl = jsonObject.getString("share_url");

                shareContent.imageUrl = jsonObject.getString("share_thumb");

            }
            catch (JSONException e)
            {
                shareContent = null;
                e.printStackTrace();
            }
        }

        return shareContent;

    }

    /**
     * 解析活动信息
     */
    public static ActivityInfo parseActivityInfo(String string) {
        // Reads four integer fields and then three strings into an ActivityInfo, all of them
        // required. A value that can't be read as an int, or any missing key, returns null instead
        // of a partial ActivityInfo.
        ActivityInfo activityInfo = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            activityInfo = new ActivityInfo();
            try
            {
                JSONObject jsonObject = new JSONObject(string);

                activityInfo.activityId = jsonObject.getInt("activity_id");

                activityInfo.requestSigninDay = jsonObject.getInt("request_siginday");

                activityInfo.remainDays = jsonObject.getInt("remain_days");

                activityInfo.userEnable = jsonObject.getInt("user_enable");

                activityInfo.activityDesc = jsonObject.getString("activity_desc");

                activityInfo.activityDescImg = jsonObject.getString("activity_desc_img");

                activityInfo.activityUrl = jsonObject.getString("activity_url");

            }
            catch (JSONException e)
            {
                activityInfo = null;
                e.printStackTrace();
            }
        }

        return activityInfo;

    }

    /**
     * 解析签到列表
     */
    public static ArrayList<SignInNotice> parseFavoriteList(String string) {
        // Reads the content array of an object, without the errorcode check that
        // parseNotificationList makes. Each element is turned back into text and parsed by
        // parseFavorite, and elements that fail there are dropped. A missing or non-array content
        // returns null.
        ArrayList<SignInNotice> signInNotices = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            signInNotices = new ArrayList<SignInNotice>();

            SignInNotice signInNotice = null;

            try
            {
                JSONObject jsonObject = new JSONObject(string);

                JSONArray jsonArray = jsonObject.getJSONArray("content");
                int size = jsonArray.length();

                for (int i = 0; i < size; i++)
                {
                    String s = jsonArray.getString(i);
                    signInNotice = parseFavorite(s);
                    if (signInNotice != null)
                    {
                        signInNotices.add(signInNotice);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                signInNotices = null;
            }
        }
        return signInNotices;
    }


    /**
     * 解析签到信息
     */
    public static SignInNotice parseFavorite(String string) {
        // Copies id, user_id, type and time into a SignInNotice, with type read as an int. All
        // four are required, and any failure returns null.
        SignInNotice signInNotice = null;

        if (string != null && !TextUtils.isEmpty(string)) {
            signInNotice = new SignInNotice();
            try
            {
                JSONObject jsonObject = new JSONObject(string);
                signInNotice.title = jsonObject.getString("id");

                signInNotice.content = jsonObject.getString("user_id");

                signInNotice.type = jsonObject.getInt("type");

                signInNotice.buttonText = jsonObject.getString("time");

            }
            catch (JSONException e)
            {
                signInNotice = null;
                e.printStackTrace();
            }
        }

        return signInNotice;
    }


    /**
     * 解析附近的人信息
     */
    private static UserInfo parseNearbyUser(JSONObject jsonObject) {
        // Reads eleven required keys in the order shown. latitude and longitude go through
        // getDouble, so a coordinate sent as text that isn't a number fails the whole entry.
        // Returns null on any failure, unlike parseUserObject, which keeps partial users.
        UserInfo userInfo = null;

        if (jsonObject != null) {
            userInfo = new UserInfo();
            try {
                userInfo.setPlaceName(jsonObject.getString("userid"));

                userInfo.setRating(jsonObject.getString("distance"));

                userInfo.setAddress(jsonObject.getString("name"));

                userInfo.setCity(jsonObject.getString("phone"));

                userInfo.setHours(jsonObject.getString("registertime"));

                userInfo.setPhone(jsonObject.getString("avatar"));

                userInfo.setWebsite(jsonObject.getString("avatarsmall"));

                userInfo.setTags(jsonObject.getString("status"));

                userInfo.setCategory(jsonObject.getString("points"));

                userInfo.setLatitude(jsonObject.getDouble("latitude"));

                userInfo.setLongitude(jsonObject.getDouble("longitude"));

            } catch (JSONException e) {
                e.printStackTrace();
                userInfo = null;
            }
        }

        return userInfo;
    }


    /**
     * Shared by parseBlogList, parseBlogInfo and parseDailyStarInfo. If the object has a bloginfo
     * member, reading switches to that inner object, so every key below is looked up there and
     * keys beside bloginfo are ignored. Twelve keys, blogid through update_time, are required and
     * the rest are optional. Any failure returns null, including a present optional key of the
     * wrong type, such as top set to "yes".
     */
    public static BlogItem parseBlogObject(JSONObject jsonObject)
    {
        BlogItem blogItem = null;

        if(jsonObject != null)
        {
            blogItem = new BlogItem();

            String jsonKey = null;

            try
            {
                if (jsonObject.has("bloginfo"))
                    jsonObject = jsonObject.getJSONObject("bloginfo");

                jsonKey = "blogid";
                blogItem.blogId = jsonObject.getString(jsonKey);

                jsonKey = "userid";
                blogItem.userId = jsonObject.getString(jsonKey);

                jsonKey = "name";
                blogItem.nickname = jsonObject.getString(jsonKey);

                jsonKey = "avatarsmall";
                blogItem.avatar = jsonObject.getString(jsonKey);


                jsonKey = "content";
                blogItem.content = jsonObject.getString(jsonKey);

                jsonKey = "picurl";
                blogItem.picPath = jsonObject.getString(jsonKey);

                jsonKey = "picnum";
                blogItem.picNum = jsonObject.getInt(jsonKey);

                jsonKey = "time";
                blogItem.time = jsonObject.getString(jsonKey);

                jsonKey = "praisenum";
                blogItem.likeCount = jsonObject.getInt(jsonKey);

                jsonKey = "commentnum";
                blogItem.commentCount = jsonObject.getInt(jsonKey);

                jsonKey = "type";
                blogItem.type = jsonObject.getString(jsonKey);

                jsonKey = "update_time";
                blogItem.updateTime = jsonObject.getString(jsonKey);

                jsonKey = "isPraise";
                if(jsonObject.has(jsonKey))
                {
                    // Only a non-empty isPraise is copied into likeId; an empty string leaves
                    // likeId at the value BlogItem starts with.
                    String isPraise = jsonObject.getString(jsonKey);

                    if(!isPraise.isEmpty())
                    {
                        blogItem.likeId = isPraise;
                    }
                }

                jsonKey = "distance";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.distance = jsonObject.getString(jsonKey);
                }

                jsonKey = "province";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.province = jsonObject.getString(jsonKey);
                }

                jsonKey = "city";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.city = jsonObject.getString(jsonKey);
                }

                jsonKey = "varieties";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.petVariety = jsonObject.getString(jsonKey);
                }

                jsonKey = "rank_points";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.rankPoints = jsonObject.getInt(jsonKey);
                }

                jsonKey = "rank_level";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.level = jsonObject.getInt(jsonKey);
                }

                jsonKey = "top";
                if(jsonObject.has(jsonKey))
                {
                    blogItem.itemType = jsonObject.getInt(jsonKey);
                }

            }
            catch (JSONException e)
            {
                blogItem = null;
                Logger.log("##JsonParser-blog-JSONException##");
                e.printStackTrace();
            }
        }

        return blogItem;
    }

    /**
     * 解析用户统计信息
     */

    private static OtherUserInfo parseStatsObject(JSONObject jsonObject)
    {
        // Requires related_num, friend_num, is_concern, background and an integer rank_points;
        // rank_level is optional. Counts are kept as strings. Any failure returns null, which
        // parseOtherUserInfo passes on.
        OtherUserInfo otherUserInfo = null;

        if(jsonObject != null)
        {
            otherUserInfo = new OtherUserInfo();
            try
            {
                otherUserInfo.relatedNum = jsonObject.getString("related_num");

                otherUserInfo.fanCount = jsonObject.getString("friend_num");

                otherUserInfo.isConcern = jsonObject.getString("is_concern");

                otherUserInfo.bgImage = jsonObject.getString("background");

                otherUserInfo.rankPoints = jsonObject.getInt("rank_points");

                if(jsonObject.has("rank_level"))
                {
                    otherUserInfo.level = jsonObject.getInt("rank_level");
                }
            }
            catch (JSONException e)
            {
                otherUserInfo = null;
                e.printStackTrace();

            }
        }

        return otherUserInfo;
    }

    /**
     * Copies name, an integer age, sex and avatarsmall into an Attachment. The catch keeps the
     * object, so a friend missing sex has name and age set, while sex and avatarsmall keep their
     * initial values.
     */
    private static Attachment parseFriendObject(JSONObject jsonObject)
    {
        Attachment attachment = null;

        if(jsonObject != null)
        {
            attachment = new Attachment();
            try {
                attachment.name = jsonObject.getString("name");

                attachment.age = jsonObject.getInt("age");

                attachment.sex = jsonObject.getString("sex");

                attachment.avatarSmall = jsonObject.getString("avatarsmall");

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return attachment;
    }


    /**
     * Reads nine user keys in order through UserInfo setters. A JSONException stops the reads at
     * the failing key, but the object is still returned, so callers get a partly filled user
     * rather than null. parseUserList adds each result without a null check.
     */
    private static UserInfo parseUserObject(JSONObject jsonObject) {
        UserInfo userInfo = null;

        if (jsonObject != null) {
            userInfo = new UserInfo();
            try {
                userInfo.setPlaceName(jsonObject.getString("userid"));

                userInfo.setAddress(jsonObject.getString("name"));

                userInfo.setCity(jsonObject.getString("phone"));

                userInfo.setHours(jsonObject.getString("registertime"));

                userInfo.setPhone(jsonObject.getString("avatar"));

                userInfo.setWebsite(jsonObject.getString("avatarsmall"));

                userInfo.setTags(jsonObject.getString("status"));

                userInfo.setCategory(jsonObject.getString("points"));

                userInfo.setPhoto(jsonObject.getString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    /**
     * 解析评论
     */
    private static Comment parseCommentObject(JSONObject jsonObject) {
        // The nine keys from id to toavatar, covering the from and to ids, names and avatars, are
        // required, and a missing one returns null. is_reply is optional and read as an int.
        Comment zhenQiuXiuComment = null;

        if (jsonObject != null) {
            zhenQiuXiuComment = new Comment();
            try {
                zhenQiuXiuComment.id = jsonObject.getString("id");

                zhenQiuXiuComment.userId = jsonObject.getString("fromid");

                zhenQiuXiuComment.toId = jsonObject.getString("toid");

                zhenQiuXiuComment.content = jsonObject.getString("content");

                zhenQiuXiuComment.time = jsonObject.getString("time");

                zhenQiuXiuComment.nickname = jsonObject.getString("fromname");

                zhenQiuXiuComment.avatar = jsonObject.getString("fromavatar");

                zhenQiuXiuComment.replyNickname = jsonObject.getString("toname");

                zhenQiuXiuComment.toAvatar= jsonObject.getString("toavatar");

                if(jsonObject.has("is_reply")) {
                    zhenQiuXiuComment.isReply = jsonObject.getInt("is_reply");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                zhenQiuXiuComment = null;
            }
        }

        return zhenQiuXiuComment;
    }


    /**
     * All six keys are required and read as text. Any missing key returns null, which
     * parseBlogNoticeList filters out and parseBlogNotice passes on to its caller.
     */
    private static LikesItem parseBlogNoticeObject(JSONObject jsonObject) {
        LikesItem blogLikesItem = null;

        if (jsonObject != null) {
            blogLikesItem = new LikesItem();
            try {
                blogLikesItem.id = jsonObject.getString("id");

                blogLikesItem.blogId = jsonObject.getString("blogid");

                blogLikesItem.userId = jsonObject.getString("fromid");

                blogLikesItem.nickname = jsonObject.getString("fromname");

                blogLikesItem.avatarPath = jsonObject.getString("fromavatar");

                blogLikesItem.time = jsonObject.getString("time");

            } catch (JSONException e) {
                e.printStackTrace();
                blogLikesItem = null;
            }
        }

        return blogLikesItem;
    }

    /**
     * 解析问诊信息
     */
    private static TreatmentInfo parseTreatmentObject(JSONObject jsonObject) {
        // If a treatment member exists, reading moves into it, so both {"treatment":{...}} and the
        // bare object work. The sixteen keys are those of parseQuestion, without its optional
        // doctor fields. All of them are required, and any failure returns null.
        TreatmentInfo treatmentInfo = null;

        if (jsonObject != null) {
            treatmentInfo = new TreatmentInfo();
            try
            {
                if (jsonObject.has("treatment"))
                    jsonObject = jsonObject.getJSONObject("treatment");

                treatmentInfo.questionId = jsonObject.getString("questionid");

                treatmentInfo.userId = jsonObject.getString("userid");

                treatmentInfo.doctor = jsonObject.getString("doctor");

                treatmentInfo.vaccinated = jsonObject.getInt("vaccin");

                treatmentInfo.sex = jsonObject.getInt("sex");

                treatmentInfo.age = jsonObject.getString("old");

                treatmentInfo.weight = jsonObject.getString("weight");

                treatmentInfo.bloodType = jsonObject.getString("type");

                treatmentInfo.pastTreatment = jsonObject.getString("past");

                treatmentInfo.detail = jsonObject.getString("question");

                treatmentInfo.imageName = jsonObject.getString("picurl");

                treatmentInfo.imageCount = jsonObject.getInt("picnum");

                treatmentInfo.status = jsonObject.getInt("status");

                treatmentInfo.answer = jsonObject.getString("answer");

                treatmentInfo.time = jsonObject.getString("time");

                treatmentInfo.answerTime = jsonObject.getString("answertime");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                treatmentInfo = null;
            }
        }

        return treatmentInfo;
    }

}
