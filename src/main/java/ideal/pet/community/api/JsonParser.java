/*
 * Static helpers turn server JSON into the community model types. The page methods parse the outer
 * object, read its "content" as text and parse that text again. They take the paging numbers from
 * "total" and hand each "list" element to a per-item parser. Item parsers fill fields in key
 * order, so a missing key stops the filling at that point. Some parsers return the partly filled
 * object, while parseComment, parseReply, parseDoctorRef and parseMessage return null instead; no
 * state is shared between calls.
 */
package ideal.pet.community.api;

import android.text.TextUtils;

import ideal.pet.BaseApplication;
import ideal.pet.community.model.Answer;
import ideal.pet.community.model.AnswerInfo;
import ideal.pet.community.model.AnswerPage;
import ideal.pet.community.model.Article;
import ideal.pet.community.model.CommentInfo;
import ideal.pet.community.model.DoctorPage;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.model.HospitalPage;
import ideal.pet.community.model.PetInfo;
import ideal.pet.community.model.QuestionBundle;
import ideal.pet.community.model.QuestionInfo;
import ideal.pet.community.model.RecentQuestion;
import ideal.pet.community.model.SearchResult;
import ideal.pet.model.CommunityItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {


    /**
     * Returns null only for a null object. Otherwise the item is always returned, even when a key
     * is missing, and every field from that key on keeps its default. For example, a payload
     * without "city" leaves city and province unset, because getString throws at "city" and
     * "province" is never read.
     */
    public static QuestionInfo parseTopic(JSONObject obj) {
        QuestionInfo item = null;

        if (obj == null) {
            return null;
        }

        item = new QuestionInfo();

        try {
            item.id = obj.getString("id");
            item.userId = obj.getString("user_id");
            item.name = obj.getString("name");
            item.avatarSmall = obj.getString("avatarsmall");
            item.title = obj.getString("title");
            item.type = obj.getString("type");
            item.viewNum = obj.getInt("view_num");
            item.answerNum = obj.getInt("answer_num");
            item.best = obj.getInt("is_best");
            item.hot = obj.getInt("is_hot");
            item.top = obj.getInt("is_top");
            item.time = obj.getString("time");
            item.city = obj.getString("city");
            item.province = obj.getString("province");
            // The pet fields and "info" are read only when "pet_id" is present. Without "pet_id"
            // they stay at their defaults, and their absence raises no exception.
            if (obj.has("pet_id")) {
                item.info = obj.getString("info");
                item.petId = obj.getString("pet_id");
                item.petName = obj.getString("pet_name");
                item.petAvatar = obj.getString("pet_avatar");
                item.petBirthday = obj.getString("pet_birthday");
                item.breed = obj.getString("pet_varieties");
                item.picCount = obj.getInt("pic_num");
                item.picUrl = obj.getString("pic_url");
                item.petSex = obj.getInt("pet_sex");
                item.species = obj.getString("pet_type");
                item.petWeight = obj.getString("pet_weight");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Parses a top-level JSON array of pet objects through parsePetInfo. Null input gives null.
     * Text that is not a JSON array gives an empty list, not null, because the list is created
     * before parsing starts.
     */
    public static List<PetInfo> parseTopicList(String jsonStr) {

        List<PetInfo> list = null;

        if (jsonStr == null) {
            return null;
        }

        list = new ArrayList<PetInfo>();

        try {
            JSONArray jArray = new JSONArray(jsonStr);

            for (int i = 0; i < jArray.length(); i++) {
                // parsePetInfo returns a non-null pet for any object here, so a partly filled pet
                // is still added.
                PetInfo item = parsePetInfo((JSONObject) jArray.get(i));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Fills the article from its top-level keys. Then, when "list" is present, the text under it
     * is parsed as an array of doctor references that are appended to article.items. A missing key
     * stops the work there, and the partly filled article is returned.
     */
    public static Article parseArticle(JSONObject obj) {
        Article article = null;

        if (obj == null) {
            return null;
        }

        article = new Article();

        try {
            article.title = obj.getString("title");
            article.summary = obj.getString("info");
            article.date = obj.getString("time");
            article.picNum = obj.getInt("pic_num");
            article.imageUrl = obj.getString("pic_url");
            article.id = obj.getString("id");
            if (obj.has("list")) {
                String doctorstring = obj.getString("list");
                JSONArray jsonArray = new JSONArray(doctorstring);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // parseDoctorRef returns null for an entry missing a key, and that null is
                    // still added to items.
                    CommunityItem doctor = parseDoctorRef(jsonArray.getJSONObject(i));
                    article.items.add(doctor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return article;
    }

    /**
     * Expects content holding "total" and "list", each read as text and parsed again. Empty input
     * gives null. Otherwise a SearchResult is always returned, holding whatever was filled before
     * the first JSONException.
     */
    public static SearchResult parseTopicPage(String jsonStr) {
        SearchResult page = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        page = new SearchResult();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");

            if (!TextUtils.isEmpty(jcontent)) {
                JSONObject contentObject = new JSONObject(jcontent);
                // Both "total" and "list" are fetched before either is parsed. A payload without
                // "list" therefore throws here and leaves the paging numbers at their defaults as
                // well.
                String jsonpage = contentObject.getString("total");
                String jsonlist = contentObject.getString("list");

                // An empty "total" or "list" string skips only that part.
                if (!TextUtils.isEmpty(jsonpage)) {
                    JSONObject objectpage = new JSONObject(jsonpage);
                    page.totalCount = objectpage.getInt("count");
                    page.totalPage = objectpage.getInt("totalPage");
                    page.page = objectpage.getInt("page");
                }

                if (!TextUtils.isEmpty(jsonlist)) {
                    JSONArray jArray = new JSONArray(jsonlist);
                    for (int i = 0; i < jArray.length(); i++) {
                        // parseTopic returns a non-null item for every element object, so each
                        // element adds exactly one entry.
                        QuestionInfo item = parseTopic(jArray.getJSONObject(i));
                        page.items.add(item);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Maps one pet object. "family_id" becomes userId, and the owner's name and avatar come from
     * "user_name" and "user_avatar". Fields after a missing key keep their defaults, and the pet
     * is still returned.
     */
    private static PetInfo parsePetInfo(JSONObject bodyObj) {
        PetInfo pet = null;

        if (bodyObj == null) {
            return null;
        }

        pet = new PetInfo();
        try {
            pet.petId = bodyObj.getString("pet_id");
            pet.name = bodyObj.getString("name");
            pet.avatar = bodyObj.getString("avatar");
            pet.sex = bodyObj.getInt("sex");
            pet.birthday = bodyObj.getString("birthday");
            pet.species = bodyObj.getString("type");
            pet.weight = bodyObj.getString("weight");
            pet.breed = bodyObj.getString("varieties");
            pet.isJueyu = bodyObj.getInt("is_jueyu");
            pet.isQuchong = bodyObj.getInt("is_quchong");
            pet.isZhengjian = bodyObj.getInt("is_zhengjian");
            pet.introduction = bodyObj.getString("introduction");
            pet.userId = bodyObj.getString("family_id");
            pet.ownerName = bodyObj.getString("user_name");
            pet.avatarSmall = bodyObj.getString("user_avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pet;
    }

    /**
     * Each element is taken as text and passed to parseComment, which parses it again. Elements
     * that parseComment rejects with null are left out, so the list can be shorter than the array.
     * Null input, empty input or text that is not an array gives null instead of a list.
     */
    public static ArrayList<AnswerInfo> parseCommentList(String jsonString) {
        ArrayList<AnswerInfo> list = null;

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        list = new ArrayList<AnswerInfo>();

        try {
            JSONArray jArray = new JSONArray(jsonString);
            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                String jsonStr = jArray.getString(i);
                AnswerInfo item = parseComment(jsonStr);
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * All or nothing: any missing key, or a value that getInt cannot read as a number, discards
     * the whole answer and returns null.
     */
    public static AnswerInfo parseComment(String jsonStr) {
        AnswerInfo answer = null;

        if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            answer = new AnswerInfo();
            answer.id = object.getString("id");
            answer.userId = object.getString("user_id");
            answer.name = object.getString("name");
            answer.avatarSmall = object.getString("avatarsmall");
            answer.communityId = object.getString("community_id");
            answer.content = object.getString("info");
            answer.useful = object.getInt("is_userful");
            answer.isDoctor = object.getInt("is_doctor");
            answer.commentCount = object.getInt("comment_num");
            answer.city = object.getString("city");
            answer.province = object.getString("province");
            answer.time = object.getString("time");
            // Replies come from the "comment_list" text through parseReplyList. That method
            // returns null for an empty string, so an answer with an empty comment_list gets null
            // comments rather than an empty list.
            String jsonList = object.getString("comment_list");
            answer.comments = parseReplyList(jsonList);
        } catch (JSONException e) {
            e.printStackTrace();
            answer = null;
        }

        return answer;
    }

    /**
     * Maps one entry of an answer page. The object's "id" is stored as communityId, and
     * "answer_id" goes into answerId. "is_top" is kept as text while "is_hot" is read as an int. A
     * missing key leaves a partly filled answer, and a non-null input never gives null.
     */
    private static Answer parseAnswer(JSONObject bodyObj) {
        Answer answer = null;

        if (bodyObj == null) {
            return null;
        }

        answer = new Answer();
        try {
            answer.info = bodyObj.getString("info");
            answer.avatar = bodyObj.getString("avatar");
            answer.communityId = bodyObj.getString("id");
            answer.title = bodyObj.getString("title");
            answer.userId = bodyObj.getString("user_id");
            answer.answerId = bodyObj.getString("answer_id");
            answer.time = bodyObj.getString("answer_time");
            answer.type = bodyObj.getString("type");
            answer.isHot = bodyObj.getInt("is_hot");
            answer.isTop = bodyObj.getString("is_top");
            answer.picNum = bodyObj.getInt("pic_num");
            answer.picUrl = bodyObj.getString("pic_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answer;
    }


    /**
     * Name, avatar, "good_at" and "huanxin_id" are written both on the item and on its stats.
     * "huanxin_id" becomes userName on the item and managerId on stats. Hospital details go only
     * to stats. A missing key leaves the later fields at defaults.
     */
    private static CommunityItem parseDoctor(JSONObject result) {
          CommunityItem doctorInfo = null;
        if (result == null) {
            return null;
        }

        doctorInfo = new CommunityItem();
        try {
            doctorInfo.nick = result.getString("doctor_name");
            doctorInfo.stats.doctorName = result.getString("doctor_name");
            doctorInfo.avatarSmall = result.getString("doctor_avatar");
            doctorInfo.stats.doctorAvatar = result.getString("doctor_avatar");
            doctorInfo.contact = result.getString("good_at");
            doctorInfo.stats.goodAt = result.getString("good_at");
            doctorInfo.userName = result.getString("huanxin_id");
            doctorInfo.stats.managerId = result.getString("huanxin_id");
            // These CommunityItem fields carry doctor values. For example, "answer_num" lands in
            // width and "answer_admire" in height.
            doctorInfo.pageIndex = result.getInt("doctor_type");
            doctorInfo.tag = result.getString("doctor_typename");
            doctorInfo.avatarUrl = result.getString("doctor_pic");
            doctorInfo.location = result.getString("doctor_describe");
            doctorInfo.width = result.getInt("answer_num");
            doctorInfo.height = result.getInt("answer_admire");
            doctorInfo.content = result.getString("doctor_introduction");
            doctorInfo.stats.name = result.getString("hospital");
            doctorInfo.stats.introduction = result.getString("doctor_company");
            // getDouble needs a number or a numeric string. Otherwise it throws, and the address
            // and every later stats field stay unset.
            doctorInfo.stats.latitude = result.getDouble("latitude");
            doctorInfo.stats.longitude = result.getDouble("longitude");
            doctorInfo.stats.address = result.getString("address");
            doctorInfo.stats.id = result.getString("id");
            doctorInfo.stats.hospitalPic = result.getString("hospital_pic");
            doctorInfo.stats.business = result.getString("business");
            doctorInfo.stats.phone = result.getString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doctorInfo;
    }

    /**
     * Works like parseCommentList but for replies. Elements that parseReply rejects are dropped,
     * and null, empty or non-array input gives null.
     */
    public static ArrayList<CommentInfo> parseReplyList(String jsonString) {
        ArrayList<CommentInfo> list = null;

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        list = new ArrayList<CommentInfo>();

        try {
            JSONArray jArray = new JSONArray(jsonString);
            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                String jsonStr = jArray.getString(i);
                CommentInfo item = parseReply(jsonStr);
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Returns null when any of the ten keys is missing, so a caller never receives a half-filled
     * reply. The from_ keys fill userId, userName and fromAvatar, and the to_ keys fill
     * replyUserId, replyUserName and toAvatar.
     */
    public static CommentInfo parseReply(String jsonStr) {
        CommentInfo item = null;

        if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            item = new CommentInfo();
            item.id = object.getString("id");
            item.userId = object.getString("from_userid");
            item.userName = object.getString("from_name");
            item.fromAvatar = object.getString("from_avatar");
            item.replyUserId = object.getString("to_userid");
            item.replyUserName = object.getString("to_name");
            item.toAvatar = object.getString("to_avatar");
            item.answerId = object.getString("answer_id");
            item.content = object.getString("info");
            item.time = object.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Maps one recent-question entry, using "community_id" as its id. A missing key leaves the
     * later fields unset, and the object is still returned.
     */
    private static RecentQuestion parseSummary(JSONObject bodyObj) {
        RecentQuestion question = null;

        if (bodyObj == null) {
            return null;
        }

        question = new RecentQuestion();
        try {
            question.id = bodyObj.getString("community_id");
            question.content = bodyObj.getString("info");
            question.time = bodyObj.getString("time");
            question.title = bodyObj.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }

    /**
     * Only two keys are read: "doctor_id" goes into userName and "distance" into title, both as
     * text.
     */
    private static CommunityItem parseDoctorRef(JSONObject bodyObj) {
         CommunityItem doctor = null;

        if (bodyObj == null) {
            return null;
        }

        doctor = new CommunityItem();
        try {
            doctor.userName = bodyObj.getString("doctor_id");
            doctor.title = bodyObj.getString("distance");
        } catch (JSONException e) {
            e.printStackTrace();
            doctor = null;
        }

        return doctor;
    }

    /**
     * Reads a reply wrapped in "content", using the same keys as parseReply. Empty input and empty
     * content both give null. So does any missing key, because the bean is discarded in the catch.
     */
    public static CommentInfo parseMessage(String jsonStr) {

        CommentInfo bean = null;

        if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        bean = new CommentInfo();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String content = object.getString("content");

            if (TextUtils.isEmpty(content)) {
                return null;
            }

            JSONObject contentObject = new JSONObject(content);
            bean.id = contentObject.getString("id");
            bean.userId = contentObject.getString("from_userid");

            // While a user is signed in, userName comes from that user and "from_name" in the
            // payload is not read.
            if (BaseApplication.getCurrentUser() != null) {
                bean.userName = BaseApplication.getCurrentUser().getNickname();
            } else {
                bean.userName = contentObject.getString("from_name");
            }


            bean.fromAvatar = contentObject.getString("from_avatar");
            bean.replyUserId = contentObject.getString("to_userid");
            bean.replyUserName = contentObject.getString("to_name");
            bean.toAvatar = contentObject.getString("to_avatar");
            bean.answerId = contentObject.getString("answer_id");
            bean.content = contentObject.getString("info");
            bean.time = contentObject.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }

        return bean;
    }

    /**
     * Unlike parseTopicPage, "content" is parsed with no emptiness check. Empty content therefore
     * throws, and an AnswerPage with nothing filled is returned. As in parseTopicPage, "total" and
     * "list" are both fetched before either is parsed.
     */
    public static AnswerPage parseAnswerPage(String jsonStr) {
        AnswerPage bean = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        bean = new AnswerPage();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");
            JSONObject contentObject = new JSONObject(jcontent);
            String jsonpage = contentObject.getString("total");
            String jsonlist = contentObject.getString("list");

            if (!TextUtils.isEmpty(jsonpage)) {
                JSONObject objectpage = new JSONObject(jsonpage);
                bean.totalPages = objectpage.getInt("totalPage");
                bean.page = objectpage.getInt("page");
                bean.total = objectpage.getInt("count");
            }

            if (!TextUtils.isEmpty(jsonlist)) {
                JSONArray jArray = new JSONArray(jsonlist);
                for (int i = 0; i < jArray.length(); i++) {
                    // parseAnswer never returns null for an element object, so each element adds
                    // one Answer.
                    Answer item = parseAnswer((JSONObject) jArray.get(i));
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Reads one answer wrapped in "content". Unlike parseComment, it does not set useful,
     * commentCount, city, province or comments. A missing key returns the answer filled up to that
     * point.
     */
    public static AnswerInfo parseCommentDetail(String jsonStr) {
        AnswerInfo bean = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        bean = new AnswerInfo();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");
            JSONObject contentObject = new JSONObject(jcontent);
            bean.id = contentObject.getString("id");
            bean.userId = contentObject.getString("user_id");
            bean.name = contentObject.getString("name");
            bean.avatarSmall = contentObject.getString("avatarsmall");
            bean.communityId = contentObject.getString("community_id");
            bean.content = contentObject.getString("info");
            bean.isDoctor = contentObject.getInt("is_doctor");
            bean.time = contentObject.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Here "total" is fetched and parsed before "list" is read, so a payload without "list" still
     * keeps its paging numbers. Each list element becomes a CommunityItem through parseDoctor and
     * is added even when only partly filled.
     */
    public static DoctorPage parseDoctorPage(String jsonStr) {
        DoctorPage bean = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        bean = new DoctorPage();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");
            JSONObject contentObject = new JSONObject(jcontent);

            String jsonpage = contentObject.getString("total");
            if (!TextUtils.isEmpty(jsonpage)) {
                JSONObject objectpage = new JSONObject(jsonpage);
                bean.totalPages = objectpage.getInt("totalPage");
                bean.page = objectpage.getInt("page");
                bean.total = objectpage.getInt("count");
            }

            String jsonlist = contentObject.getString("list");
            if (!TextUtils.isEmpty(jsonlist)) {
                JSONArray jArray = new JSONArray(jsonlist);
                for (int i = 0; i < jArray.length(); i++) {
                    CommunityItem item = parseDoctor(jArray.getJSONObject(i));
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Returns null for empty input, or when "content" or "doctor_data" cannot be read. Otherwise
     * it returns parseDoctor's item, which may be partly filled. Unlike the page parsers, no empty
     * object is created up front.
     */
    public static CommunityItem parseDoctorData(String jsonStr) {
        CommunityItem bean = null;

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                String jcontent = object.getString("content");
                JSONObject contentObject = new JSONObject(jcontent);

                String doctor = contentObject.getString("doctor_data");
                JSONObject objectpage = new JSONObject(doctor);
                bean = parseDoctor(objectpage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    /**
     * Has the same layout as parseDoctorPage. The paging numbers go to totalCount, pageCount and
     * page, and each list element becomes a RecentQuestion through parseSummary.
     */
    public static QuestionBundle parseSummaryPage(String jsonStr) {
        QuestionBundle page = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        page = new QuestionBundle();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");
            JSONObject contentObject = new JSONObject(jcontent);

            String jsonpage = contentObject.getString("total");
            if (!TextUtils.isEmpty(jsonpage)) {
                JSONObject objectpage = new JSONObject(jsonpage);
                page.totalCount = objectpage.getInt("count");
                page.pageCount = objectpage.getInt("totalPage");
                page.page = objectpage.getInt("page");
            }

            String jsonlist = contentObject.getString("list");
            if (!TextUtils.isEmpty(jsonlist)) {
                JSONArray jArray = new JSONArray(jsonlist);
                for (int i = 0; i < jArray.length(); i++) {
                    RecentQuestion item = parseSummary((JSONObject) jArray.get(i));
                    page.questions.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Builds the hospitals inline. No part is checked for emptiness, so an empty "total" or "list"
     * string throws and ends parsing. A hospital is added only after all its keys are read. A
     * missing key drops that hospital and every later one, while the earlier ones stay in the
     * page.
     */
    public static HospitalPage parseHospitalPage(String jsonStr) {
        HospitalPage page = null;

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        page = new HospitalPage();
        try {
            JSONObject object = new JSONObject(jsonStr);
            String jcontent = object.getString("content");
            JSONObject contentObject = new JSONObject(jcontent);

            String jsonpage = contentObject.getString("total");
            JSONObject objectpage = new JSONObject(jsonpage);
            page.page = objectpage.getInt("page");
            page.totalCount = objectpage.getInt("count");
            page.pageCount = objectpage.getInt("totalPage");

            String jsonlist = contentObject.getString("list");
            JSONArray jArray = new JSONArray(jsonlist);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                Hospital h = new Hospital();
                h.distance = obj.getDouble("distance");
                h.id = obj.getString("id");
                h.latitude = obj.getDouble("latitude");
                h.longitude = obj.getDouble("longitude");
                h.name = obj.getString("name");

                // "sub_title" is optional, and without it subTitle keeps its default. Every other
                // key in the element is required.
                if (obj.has("sub_title")) {
                    h.subTitle = obj.getString("sub_title");
                }

                h.hospitalPic = obj.getString("hospital_pic");
                h.address = obj.getString("address");
                h.phone = obj.getString("phone");
                h.business = obj.getString("business");
                h.introduction = obj.getString("introduction");
                h.doctorAvatar = obj.getString("doctor_avatar");
                h.goodAt = obj.getString("good_at");
                h.managerId = obj.getString("manager_id");
                h.managerIntroduction = obj.getString("manager_introduction");
                h.doctorName = obj.getString("doctor_name");

                page.hospitals.add(h);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

}
