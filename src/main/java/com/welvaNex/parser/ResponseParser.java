/*
 * Converts JSON text from the shop server into model objects for users, points logs, categories,
 * goods, carts, orders, addresses, comments and bonuses, using static methods that share no state.
 * Most top-level parsers expect an envelope whose "error" member must be "0" and whose "content"
 * member holds the payload. They pass each list element to a single-item parser such as
 * parseGoodsItem, parseCartGoods, parseOrder, parseComment or parseBonus. Item parsers return null
 * when a required key is missing, and most list parsers skip those nulls. JSON failures are caught
 * and turned into a null result, except in parseSubCategories, which returns a possibly empty
 * list, and parseAddressId, which returns 0.
 */
package com.welvaNex.parser;

import android.text.TextUtils;

import com.welvaNex.model2.Address;
import com.welvaNex.model2.Bonus;
import com.welvaNex.model2.CartItem;
import com.welvaNex.model2.CollectGoods;
import com.welvaNex.model2.GoodDetail;
import com.welvaNex.model2.GoodSpec;
import com.welvaNex.model2.OrderDetail;
import com.welvaNex.model2.OrderItem;
import com.welvaNex.model2.ProfileInfo;
import com.welvaNex.model2.ResultInfo;
import com.welvaNex.model2.ShopRecord;
import com.welvaNex.model2.UserInfo;

import ideal.pet.model.AdItem;
import ideal.pet.model2.PointsItem;
import ideal.pet.personal.ui.signin.BeanLogItem;
import ideal.pet.shopping.model.Brand;
import ideal.pet.shopping.model.Comment;
import ideal.pet.shopping.cart.CartItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here is static and keeps nothing between calls, so callers use them through the
 * class name with no instance to set up and no required call order.
 */
public class ResponseParser extends ideal.pet.api.ResponseParser {

    /**
     * Expects a bare JSON array with no error/content envelope. Each element is mapped through
     * parseUserSummary into a PointsItem holding a user id, a name, a points total and a small
     * avatar.
     */
    public static ArrayList<PointsItem> parseUserList(String content) {
        ArrayList<PointsItem> list = null;
        PointsItem item = null;
        // TextUtils.isEmpty already returns true for null, so null and "" both skip the parse and
        // return null instead of an empty list.
        if (content != null && !TextUtils.isEmpty(content) ) {
            list = new ArrayList<PointsItem>();
            try {
                JSONObject jo = new JSONObject();
                JSONArray ja = new JSONArray(content);
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    // Each element is cast to JSONObject and passed on. The result is added
                    // without a null check, so an element missing one of its four keys becomes a
                    // null entry in the list, unlike the other list parsers here, which skip such
                    // elements.
                    item = parseUserSummary((JSONObject) ja.get(i) );
                    list.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed array discards everything parsed so far and returns null. An empty
                // but valid array "[]" instead returns an empty list, so callers can tell the two
                // apart.
                list = null;
            }

        }
        return list;
    }

    /**
     * Reads the envelope, then the array at content.list. Each element is taken out as a string so
     * that parsePointLog can parse it again, and entries it rejects are dropped without stopping
     * the loop.
     */
    public static ArrayList<BeanLogItem> parsePointLogList(String content) {
        ArrayList<BeanLogItem> list = null;
        BeanLogItem item = null;
        if (content != null && !TextUtils.isEmpty(content) ) {
            list = new ArrayList<BeanLogItem>();
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject contentObj = null;
                // The error code is compared as a string, so only the exact value "0" counts as
                // success; for example, an error of "1" returns null before any list is built from
                // content.
                if(jo.getString("error").equals("0")) {
                    contentObj = jo.getJSONObject("content");
                    JSONArray ja = contentObj.getJSONArray("list");
                    int length = ja.length();
                    for (int i = 0; i < length; i++) {
                        item = parsePointLog(ja.getString(i));
                        if(item != null) {
                            list.add(item);
                        }
                    }
                } else {
                    // Returning here bypasses the catch block, so the empty list created above is
                    // thrown away and the caller gets null for a server-side error.
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Only exceptions from the envelope or from content.list reach this catch, because
                // parsePointLog handles its own failures and returns null for them.
                list = null;
            }

        }
        return list;
    }


    /**
     * Parses one points log entry. All six keys are required, and one missing or mistyped key,
     * such as a pay_points that is not a number, makes the whole entry null.
     */
    public static BeanLogItem parsePointLog(String content) {
        BeanLogItem item = null;
        if (content != null && !TextUtils.isEmpty(content) ) {
            item = new BeanLogItem();
            try {
                JSONObject o = new JSONObject(content);
                
                        item.logId = o.getString("log_id");
                        item.userId = o.getString("user_id");
                        // pay_points is the only numeric field and becomes the int amount;
                        // change_time and formated_change_time are both kept as strings, side by
                        // side.
                        item.amount = o.getInt("pay_points");
                        item.changeTime = o.getString("change_time");
                        item.content = o.getString("change_desc");
                        item.time = o.getString("formated_change_time");
                
            } catch (JSONException e) {
                e.printStackTrace();
                item = null;
            }

        }
        return item;
    }

    /**
     * Reads the error code with getInt rather than comparing strings, so the success check here is
     * numeric. On success, a UserInfo is filled from content.
     */
    public static UserInfo parseUserInfo(String content) {
        UserInfo info = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            info = new UserInfo();
            try {
                JSONObject job = new JSONObject(content);
                JSONObject temp;
                // Any code other than 0 returns null at once. Every key read below without a has()
                // guard is required, so a response missing, say, msn or qq discards the whole
                // UserInfo.
                if (job.getInt("error") == 0) {
                    temp = job.getJSONObject("content");
                    info.userId = temp.getInt("user_id");
                    info.email = temp.getString("email");
                    info.userName = temp.getString("user_name");
                    info.sex = temp.getString("sex");
                    info.birthday = temp.getString("birthday");
                    info.userMoney = temp.getString("user_money");
                    info.frozenMoney = temp.getString("frozen_money");
                    info.payPoints = temp.getString("pay_points");
                    info.rankPoints = temp.getString("rank_points");
                    info.addressId = temp.getString("address_id");
                    info.regTime = temp.getString("reg_time");
                    info.lastLogin = temp.getString("last_login");
                    info.lastIp = temp.getString("last_ip");
                    info.visitCount = temp.getString("visit_count");
                    info.userRank = temp.getString("user_rank");
                    info.parentId = temp.getString("parent_id");
                    info.msn = temp.getString("msn");
                    info.qq = temp.getString("qq");
                    info.officePhone = temp.getString("office_phone");
                    info.homePhone = temp.getString("home_phone");
                    info.phone = temp.getString("mobile_phone");
                    info.isValidated = temp.getString("is_validated");
                    info.formattedRegTime = temp.getString("formated_reg_time");
                    info.formattedLastLogin = temp.getString("formated_last_login");
                    info.formattedUserMoney = temp.getString("formated_user_money");
                    info.formattedFrozenMoney = temp.getString("formated_frozen_money");
                    info.rankName = temp.getString("rank_name");
                    // rank_level, is_bindwx, is_bindqq, haspassword and inviter are optional; when
                    // they are absent, the matching fields keep whatever value a new UserInfo
                    // starts with.
                    if(temp.has("rank_level")){
                        info.rankLevel = temp.getInt("rank_level");
                    }

                    info.bonusNumber = temp.getString("bonus_number");
                    
                    if(temp.has("is_bindwx")){
                        info.isBindWx = temp.getString("is_bindwx");
                    }
                    
                    if(temp.has("is_bindqq")){
                        info.isBindQq = temp.getString("is_bindqq");
                    }

                    if(temp.has("haspassword")){
                        // haspassword is read with getBoolean, so a value it cannot convert throws
                        // and discards the whole UserInfo, not just this field.
                        info.hasPassword = temp.getBoolean("haspassword");
                    }
                    
                    if(temp.has("inviter")){
                        info.inviter = temp.getString("inviter");
                    }

                } else {
                    return null;
                }
            } catch (JSONException e) {
                // No stack trace is printed here, so a missing required key yields null without
                // any log output.
                info = null;
            }

        }
        return info;
    }

    /**
     * Builds a CollectGoods from an object that is already parsed. Every key is optional, so an
     * empty object gives a CollectGoods with all fields at their defaults, while a null argument
     * gives null.
     */
    public static CollectGoods parseGoodsItem(JSONObject jobj) {
        CollectGoods goods = null;
        try {
            if(jobj != null) {
                goods = new CollectGoods();

                if ( jobj.has("rec_id") ) {
                    goods.recId = jobj.getString("rec_id");
                }
                if ( jobj.has("goods_id") ) {
                    goods.goodsId = jobj.getString("goods_id");
                }
                if ( jobj.has("goods_name") ) {
                    goods.goodsName = jobj.getString("goods_name");
                }
                if ( jobj.has("market_price") ) {
                    goods.marketPrice = jobj.getString("market_price");
                }
                if ( jobj.has("is_new") ) {
                    goods.isNew = jobj.getString("is_new");
                }
                if ( jobj.has("is_best") ) {
                    goods.isBest = jobj.getString("is_best");
                }
                if ( jobj.has("is_hot") ) {
                    goods.isHot = jobj.getString("is_hot");
                }
                if ( jobj.has("shop_price") ) {
                    goods.shopPrice = jobj.getString("shop_price");
                }
                if ( jobj.has("promote_price") ) {
                    goods.promotePrice = jobj.getString("promote_price");
                }
                if ( jobj.has("promote_start_date") ) {
                    goods.promoteStartDate = jobj.getString("promote_start_date");
                }
                if ( jobj.has("promote_end_date") ) {
                    goods.promoteEndDate = jobj.getString("promote_end_date");
                }
                if ( jobj.has("goods_brief") ) {
                    goods.goodsBrief = jobj.getString("goods_brief");
                }
                if ( jobj.has("goods_thumb") ) {
                    goods.goodsThumb = jobj.getString("goods_thumb");
                }
                if ( jobj.has("goods_img") ) {
                    goods.goodsImg = jobj.getString("goods_img");
                }
                if ( jobj.has("sales_num") ) {
                    goods.salesNum = jobj.getString("sales_num");
                }
                if ( jobj.has("goods_number") ) {
                    // goods_number is the only numeric field. A value getInt cannot convert throws
                    // and makes the whole item null, even though all earlier string fields were
                    // already set.
                    goods.goodsNumber = jobj.getInt("goods_number");
                }

            }

        } catch (JSONException e) {
            goods = null;
        }
        return goods;
    }

    /**
     * The returned list is never null. An empty or unparsable extra gives an empty list, and
     * values that parseCategory rejects are skipped.
     */
    public static ArrayList<ShopRecord> parseSubCategories(ShopRecord src) {
        ArrayList<ShopRecord> array = new ArrayList<ShopRecord>();
        // The extra field holds a JSON object whose values are sub categories.
        if (src.extra != null && !TextUtils.isEmpty(src.extra)) {
            try {
                JSONObject catTagObject = new JSONObject(src.extra);
                Iterator catIterator = catTagObject.keys();
                while (catIterator.hasNext()) {
                    // Each value is turned back into JSON text with optString and parsed again by
                    // parseCategory. A value that is not an object gives null there and is skipped
                    // rather than ending the loop.
                    ShopRecord sc = parseCategory( catTagObject.optString(catIterator.next().toString()) );
                    if(sc != null) {
                        array.add(sc);
                    }
                }
            } catch (JSONException e) {
                // Only the outer JSONObject construction can throw inside this try, because
                // parseCategory catches its own errors, so a failure here leaves the list empty.
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Maps category keys onto the generic ShopRecord fields: id into status, sort_order into
     * index, name into title, url into detail, cat_ico into note and cat_id into extra.
     */
    public static ShopRecord parseCategory(String content) {
        ShopRecord category = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            category = new ShopRecord();
            try {
                JSONObject job = new JSONObject(content);
                // id, name, url and cat_id are required, and id and sort_order must convert to
                // int. Any failure makes the category null, and callers that iterate then skip it.
                category.status = job.getInt("id");
                if ( job.has("sort_order") ) {
                    category.index = job.getInt("sort_order");
                }
                category.title = job.getString("name");
                category.detail = job.getString("url");
                if ( job.has("cat_ico") ) {
                    category.note = job.getString("cat_ico");
                }
                // cat_id is read with getString, so if it holds a nested object, its JSON text
                // lands in extra. parseSubCategories reads extra back in that form.
                category.extra = job.getString("cat_id");

            } catch (JSONException e) {
                category = null;
            }

        }
        return category;

    }



    /**
     * Reads one gallery image into a ProfileInfo. img_id must convert to int, and img_url,
     * thumb_url and img_desc must all be present, otherwise the result is null.
     */
    public static ProfileInfo parseGoodsImage(JSONObject temp) {
        ProfileInfo image = null;
        try {
            if(temp != null) {
                image = new ProfileInfo();

                image.imgId = temp.getInt("img_id");
                image.url = temp.getString("img_url");
                image.thumbUrl = temp.getString("thumb_url");
                image.imgDesc = temp.getString("img_desc");

            }

        } catch (JSONException e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Used only by parseCartList. Every key up to goods_thumb is required, and rec_id, user_id,
     * product_id and goods_number are read as ints, so one missing or non-numeric value turns the
     * whole cart row into null.
     */
    private static CartItem parseCartGoods(JSONObject job){
        CartItem item = null;
        try {
            if( job != null) {
                item = new CartItem();

                item.recId = job.getInt("rec_id");
                item.userId = job.getInt("user_id");
                item.goodsId = job.getString("goods_id");
                item.goodsSn = job.getString("goods_sn");
                item.productId = job.getInt("product_id");
                item.goodsName = job.getString("goods_name");
                item.marketPrice = job.getString("market_price");
                item.goodsPrice = job.getString("goods_price");
                item.goodsNumber = job.getInt("goods_number");
                item.goodsAttr = job.getString("goods_attr");
                item.extensionCode = job.getString("extension_code");
                item.parentId = job.getString("parent_id");
                item.recType = job.getString("rec_type");
                item.isGift = job.getString("is_gift");
                item.isShipping = job.getString("is_shipping");
                item.goodsAttrId = job.getString("goods_attr_id");
                item.subtotal = job.getString("subtotal");
                item.goodsThumb = job.getString("goods_thumb");

                // goods_store and is_on_sale are optional; when present they must also convert to
                // int, or the row is lost.
                if ( job.has("goods_store") ) {
                    item.goodsStore = job.getInt("goods_store");
                }

                if ( job.has("is_on_sale") ) {
                    item.isOnSale = job.getInt("is_on_sale");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Top-level categories arrive as a JSON object whose values are category objects, not as an
     * array. Each value goes through parseCategory, and rejected ones are skipped.
     */
    public static ArrayList<ShopRecord> parseCategories(String content) {
        ArrayList<ShopRecord> array = null;
        ShopRecord category = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<ShopRecord>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject temp;
                if (jobj.getString("error").equals("0")) {
                    temp = jobj.getJSONObject("content");
                    // The keys are used only to look up the values; the category's own id comes
                    // from inside each value.
                    Iterator it = temp.keys();
                    while (it.hasNext()) {
                        category = parseCategory( temp.optString(it.next().toString()) );
                        if(category != null) {
                            array.add(category);
                        }
                    }

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

            // Sorting runs only after a successful parse. An error envelope has already returned
            // null, and after an exception the list is null, so the comparator never sees a null
            // list.
            if (array != null) {
                // The final order comes from CartItemComparator, not from the order in which the
                // JSON object's keys happened to be iterated.
                Collections.sort(array, new CartItemComparator());
            }

        }
        return array;
    }

    /**
     * Used by parseUserList. name becomes nickname, sum_points becomes points and avatarsmall
     * becomes avatar; if any of the four keys is missing, the result is null.
     */
    private static PointsItem parseUserSummary(JSONObject temp) {
        PointsItem item = null;
        try {
            if(temp != null) {
                item = new PointsItem();
                item.userId = temp.getString("user_id");
                item.nickname = temp.getString("name");
                item.points = temp.getString("sum_points");
                item.avatar = temp.getString("avatarsmall");

            }

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Parses a bare brand object with no envelope. brand_id, brand_name and brand_logo are
     * required, while brand_desc, goods_num, tag and url are optional and keep their defaults when
     * absent.
     */
    public static Brand parseBrand(String content) {
        Brand brand = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            brand = new Brand();
            try {
                JSONObject jobj = new JSONObject(content);
                brand.id = jobj.getString("brand_id");
                brand.name = jobj.getString("brand_name");
                brand.brandLogo = jobj.getString("brand_logo");
                if ( jobj.has("brand_desc") ) {
                    brand.brandDesc = jobj.getString("brand_desc");
                }
                if ( jobj.has("goods_num") ) {
                    brand.goodsNum = jobj.getString("goods_num");
                }
                if ( jobj.has("tag") ) {
                    brand.tag = jobj.getString("tag");
                }
                if ( jobj.has("url") ) {
                    brand.url = jobj.getString("url");
                }


            } catch (JSONException e) {
                brand = null;
            }

        }
        return brand;
    }

    /**
     * Expects a bare JSON array of banner objects, each carrying an image address in pic and a
     * target in url.
     */
    public static ArrayList<AdItem> parseBannerList(String content) {
        ArrayList<AdItem> banners = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            banners = new ArrayList<AdItem>();
            try {
                JSONArray jarray = new JSONArray(content);
                int len = jarray.length();
                for(int i=0; i<len; i++){
                    // getJSONObject sits outside the inner try, so an element that is not an
                    // object aborts the whole list and the method returns null.
                    JSONObject job = jarray.getJSONObject(i);
                    AdItem item = new AdItem();
                    // The inner try lets a banner missing pic or url skip only itself. The add
                    // comes after both reads, so a half-filled AdItem is never kept.
                    try {
                        item.imageUrl = job.getString("pic");
                        item.link = job.getString("url");
                        
                        banners.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                banners = null;
            }

        }
        return banners;
    }

    /**
     * Array form of a goods listing: content.list is an array of goods objects, and parseGoodsItem
     * turns each one into a CollectGoods.
     */
    public static ArrayList<CollectGoods> parseGoodsList(String content) {
        ArrayList<CollectGoods> array = null;
        CollectGoods goods = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<CollectGoods>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject temp;
                if (jobj.getString("error").equals("0")) {
                    temp = jobj.getJSONObject("content");
                    JSONArray jar = temp.getJSONArray("list");
                    int count = jar.length();
                    for (int i = 0; i < count; i++) {
                        // getJSONObject throws for an element that is not an object, and the outer
                        // catch handles that, so one bad element makes the whole result null
                        // rather than being skipped.
                        goods = parseGoodsItem(jar.getJSONObject(i));
                        if (goods != null) {
                            array.add(goods);
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }

    /**
     * Map form of the same listing: content is an object whose values are goods objects. The keys
     * are used only for lookup, so any key-based grouping is lost.
     */
    public static ArrayList<CollectGoods> parseGoodsMap(String content) {
        ArrayList<CollectGoods> array = null;
        CollectGoods goods = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<CollectGoods>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject temp;
                if (jobj.getString("error").equals("0")) {
                    temp = jobj.getJSONObject("content");
                    Iterator it = temp.keys();
                    while (it.hasNext()) {
                        // Each value is converted to text and parsed again. A value that is not an
                        // object makes the JSONObject constructor throw, which ends the loop and
                        // returns null rather than skipping that entry.
                        goods = parseGoodsItem( new JSONObject(temp.optString(it.next().toString())) );
                        if( goods != null ) {
                            array.add(goods);
                        }
                    }


                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }


    /**
     * Fills a GoodDetail from the envelope's content. Nearly every key is required and stored as a
     * string, and spec_list and label_list are expanded into detail.specs and detail.labels.
     */
    public static GoodDetail parseGoodsDetail(String content) {
        GoodDetail detail = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            detail = new GoodDetail();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject goodsObj;
                if (jobj.getString("error").equals("0")) {
                    goodsObj = jobj.getJSONObject("content");
                    detail.goodsId = goodsObj.getString("goods_id");
                    detail.catId = goodsObj.getString("cat_id");
                    detail.goodsSn = goodsObj.getString("goods_sn");
                    detail.goodsName = goodsObj.getString("goods_name");
                    detail.clickCount = goodsObj.getString("click_count");
                    detail.brandId = goodsObj.getString("brand_id");
                    detail.goodsNumber = goodsObj.getString("goods_number");
                    detail.goodsWeight = goodsObj.getString("goods_weight");
                    detail.marketPrice = goodsObj.getString("market_price");
                    detail.shopPrice = goodsObj.getString("shop_price");
                    detail.promotePrice = goodsObj.getString("promote_price");
                    detail.promoteStartDate = goodsObj.getString("promote_start_date");
                    detail.promoteEndDate = goodsObj.getString("promote_end_date");
                    detail.warnNumber = goodsObj.getString("warn_number");
                    detail.keywords = goodsObj.getString("keywords");
                    detail.goodsBrief = goodsObj.getString("goods_brief");
                    detail.goodsDesc = goodsObj.getString("goods_desc");
                    detail.goodsThumb = goodsObj.getString("goods_thumb");
                    detail.goodsImg = goodsObj.getString("goods_img");
                    detail.originalImg = goodsObj.getString("original_img");
                    detail.isOnSale = goodsObj.getString("is_on_sale");
                    detail.isShipping = goodsObj.getString("is_shipping");
                    detail.integral = goodsObj.getString("integral");
                    detail.addTime = goodsObj.getString("add_time");
                    detail.sortOrder = goodsObj.getString("sort_order");
                    detail.isDelete = goodsObj.getString("is_delete");
                    detail.isBest = goodsObj.getString("is_best");
                    detail.isNew = goodsObj.getString("is_new");
                    detail.isHot = goodsObj.getString("is_hot");
                    detail.isPromote = goodsObj.getString("is_promote");
                    detail.bonusTypeId = goodsObj.getString("bonus_type_id");
                    detail.lastUpdate = goodsObj.getString("last_update");
                    detail.giveIntegral = goodsObj.getString("give_integral");
                    detail.rankIntegral = goodsObj.getString("rank_integral");
                    detail.isCheck = goodsObj.getString("is_check");
                    // collect_id and sales_num are the only optional scalar keys. Every other
                    // getString above and below throws when its key is absent and makes the whole
                    // detail null.
                    if( goodsObj.has("collect_id") ) {
                        detail.collectId = goodsObj.getString("collect_id");
                    }

                    if( goodsObj.has("sales_num") ) {
                        detail.salesNum = goodsObj.getString("sales_num");
                    }

                    detail.measureUnit = goodsObj.getString("measure_unit");
                    detail.goodsBrand = goodsObj.getString("goods_brand");
                    detail.bonusMoney = goodsObj.getString("bonus_money");
                    detail.commentRank = goodsObj.getString("comment_rank");
                    detail.rankPrice = goodsObj.getString("rank_price");
                    detail.shopPriceFormatted = goodsObj.getString("shop_price_formated");
                    detail.promotePriceOrg = goodsObj.getString("promote_price_org");
                    detail.gmtEndTime = goodsObj.getString("gmt_end_time");
                    detail.goodsDescUrl = goodsObj.getString("goods_desc_url");
                    detail.catName = goodsObj.getString("cat_name");
                    detail.goodsGallery = goodsObj.getString("goods_gallery");

                    // volume_price_list and attr_list, like goods_gallery above, stay as raw
                    // strings; only spec_list and label_list are expanded in this method.
                    detail.volumePriceList = goodsObj.getString("volume_price_list");
                    detail.attrList = goodsObj.getString("attr_list");
                    // spec_list has its own try, so a malformed spec section stops adding specs
                    // but keeps the rest of the detail. Specs added before the failure stay in
                    // detail.specs.
                    try{
                        JSONObject jo = new JSONObject( goodsObj.getString("spec_list") );
                        Iterator it = jo.keys();
                        while(it.hasNext()){
                            // spec_list is an object keyed by attribute. Each value holds a name,
                            // an attr_type and a values array of choices with id, label, price and
                            // format_price.
                            JSONObject tempObj = jo.getJSONObject( it.next().toString() );
                            GoodSpec item = new GoodSpec();
                            item.name = tempObj.getString("name");
                            item.attrType = tempObj.getString("attr_type");
                            JSONArray jar = tempObj.getJSONArray("values");
                            int count = jar.length();
                            for(int i=0; i<count ; i++){
                                // SpecValue is an inner class, so each value is created through
                                // its owning GoodSpec with item.new.
                                GoodSpec.SpecValue sv = item.new SpecValue();
                                sv.id = jar.getJSONObject(i).getString("id");
                                sv.label = jar.getJSONObject(i).getString("label");
                                sv.price = jar.getJSONObject(i).getString("price");
                                sv.formatPrice = jar.getJSONObject(i).getString("format_price");
                                item.values.add( sv );
                            }
                            // A spec is added only after all its values parse. A failing value
                            // drops that spec and, because the loop ends in the catch, every spec
                            // after it too.
                            detail.specs.add(item);

                        }

                    }catch(JSONException e1){
                        e1.printStackTrace();
                    }

                    // label_list is optional. Each element is read as a string and parsed again by
                    // parseGoodsLabel, labels that return null are skipped, and a failure here
                    // does not touch the specs.
                    if( goodsObj.has("label_list") ){
                        try{
                            JSONArray jar = goodsObj.getJSONArray("label_list");
                            int count = jar.length();
                            for(int i=0; i<count ; i++){
                                ResultInfo ri = parseGoodsLabel( jar.getString(i) ) ;
                                if (ri != null) {
                                    detail.labels.add( ri );  
                                }
                                
                            }

                        }catch(JSONException e){
                            e.printStackTrace();

                        }
                    }

                } else {
                    // A non-"0" error returns null before the outer catch, so an error response
                    // and a malformed one look the same to the caller.
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                detail = null;
            }

        }
        return detail;
    }

    /**
     * Uses ResultInfo as a pair: label_name goes into key and label_icon into value. If either key
     * is missing, the result is null.
     */
    public static ResultInfo parseGoodsLabel(String content) {
        ResultInfo info = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            info = new ResultInfo();
            try {
                JSONObject jobj = new JSONObject(content);
                info.value = jobj.getString("label_icon");
                info.key = jobj.getString("label_name");

            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }

        }
        return info;
    }

    /**
     * Parses a bare JSON array of image objects through parseGoodsImage, skipping images that have
     * missing or non-numeric fields.
     */
    public static ArrayList<ProfileInfo> parseImageList(String content) {
        ArrayList<ProfileInfo> images = null;
        ProfileInfo image = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            images = new ArrayList<ProfileInfo>();
            try {
                JSONArray array = new JSONArray(content);
                int len = array.length();
                for(int i=0; i<len; i++){
                    image = parseGoodsImage( array.getJSONObject(i) );
                    if ( image != null ) {
                        images.add(image);
                    }
                    
                }

            } catch (Exception e) {
                // Any exception is caught here, not only JSONException, so an element that is not
                // an object makes the whole result null.
                images = null;
            }

        }
        return images;
    }

    /**
     * Reads content.list from the envelope and turns each row into a CartItem with parseCartGoods.
     * Rows that fail are dropped, and the rest keep their order from the array.
     */
    public static ArrayList<CartItem> parseCartList(String content) {
        ArrayList<CartItem> array = null;
        CartItem item = null;
        if(!TextUtils.isEmpty(content) && content != null ) {
            array = new ArrayList<CartItem>();
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if(jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content");
                    JSONArray jar = temp.getJSONArray("list");
                    int length = jar.length();
                    for (int i = 0; i < length; i++) {
                        item = parseCartGoods( jar.getJSONObject(i) );
                        if(item != null){
                            array.add(item);
                        }
                    }

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }

    /**
     * Returns the cart totals from content.total as four strings by position: [0] goods_price, [1]
     * market_price, [2] goods_total, [3] goods_amount.
     */
    public static String[] parseCartTotals(String content) {
        String[] array = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new String[4];
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if (jo.getString("error").equals("0")) {
                    // All four keys must be present. One missing key sets the array to null in the
                    // catch, so callers never see a partly filled array.
                    temp = jo.getJSONObject("content").getJSONObject("total");
                    array[0] = temp.getString("goods_price");
                    array[1] = temp.getString("market_price");
                    array[2] = temp.getString("goods_total");
                    array[3] = temp.getString("goods_amount");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;

    }

    /**
     * Reads content.goods after a cart change and fills only recId, goodsPrice, goodsNumber and
     * subtotal; all other CartItem fields keep their defaults.
     */
    public static CartItem parseCartItemUpdate(String content) {
        CartItem item = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            item = new CartItem();
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if (jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content").getJSONObject("goods");
                    // rec_id and goods_number must convert to int, or the item becomes null.
                    item.recId = temp.getInt("rec_id");
                    item.goodsPrice = temp.getString("goods_price");
                    item.goodsNumber = temp.getInt("goods_number");
                    item.subtotal = temp.getString("subtotal");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                item = null;
            }

        }
        return item;
    }

    /**
     * Like parseCartTotals but with three slots and no market price: [0] goods_price, [1]
     * goods_total, [2] goods_amount, again read from content.total.
     */
    public static String[] parseOrderTotals(String content) {
        String[] array = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new String[3];
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if (jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content").getJSONObject("total");
                    array[0] = temp.getString("goods_price");
                    array[1] = temp.getString("goods_total");
                    array[2] = temp.getString("goods_amount");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;

    }


    /**
     * The summary sits one level deeper, at content.content. [0] is cart_number and [1] is
     * cart_amount, both kept as strings even when numeric.
     */
    public static String[] parseCartSummary(String content) {
        String[] array = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new String[2];
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if (jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content").getJSONObject("content");
                    array[0] = temp.getString("cart_number");
                    array[1] = temp.getString("cart_amount");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;

    }


    /**
     * Same three slots as parseOrderTotals, [0] goods_price, [1] goods_total, [2] goods_amount,
     * but read straight from content with no total wrapper.
     */
    public static String[] parseCheckoutTotals(String content) {
        String[] array = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new String[3];
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if (jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content");
                    array[0] = temp.getString("goods_price");
                    array[1] = temp.getString("goods_total");
                    array[2] = temp.getString("goods_amount");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;

    }

    /**
     * Returns Address records: each element of content.list is taken as a string and handed to
     * OrderJsonParser.parseAddress, and null results are skipped.
     */
    public static ArrayList<Address> parseItemRecords(String content) {
        ArrayList<Address> array = null;
        Address record = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<Address>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject temp;
                if (jobj.getString("error").equals("0")) {
                    temp = jobj.getJSONObject("content");
                    JSONArray jar = temp.getJSONArray("list");
                    int count = jar.length();
                    for (int i = 0; i < count; i++) {
                        record = OrderJsonParser.parseAddress(jar.getString(i));
                        if (record != null) {
                            array.add(record);
                        }

                    }

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }


    /**
     * Returns content.address_id from a success envelope. Empty input, an error code and any JSON
     * failure all give 0, so 0 is the only failure signal.
     */
    public static int parseAddressId(String content) {
        int id = 0;
        ArrayList<Address> array = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<Address>();
            try {
                JSONObject job = new JSONObject(content);
                if (job.getString("error").equals("0")) {
                    // When error is not "0", no exception occurs and id simply stays at its
                    // initial 0.
                    id = job.getJSONObject("content").getInt("address_id");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return id;
    }

    /**
     * Reads content.list and converts each element, taken as a string, with parseOrder; orders
     * that fail are skipped.
     */
    public static ArrayList<OrderItem> parseOrderList(String content) {
        ArrayList<OrderItem> array = null;
        OrderItem order = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<OrderItem>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONArray jar;
                if (jobj.getString("error").equals("0")) {
                    // jobj is reassigned to the content object, so the envelope is no longer
                    // reachable after this line.
                    jobj = jobj.getJSONObject("content");
                    jar = jobj.getJSONArray("list");
                    int count = jar.length();
                    for (int i = 0; i < count; i++) {
                        order = parseOrder(jar.getString(i));
                        if (order != null) {
                            array.add(order);
                        }

                    }
                } else {
                    return null;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }

    /**
     * Parses one order summary. order_status, shipping_status and pay_status must be ints, while
     * pay_id, invoice_no, invoice_code and comment_status are optional.
     */
    public static OrderItem parseOrder(String content) {
        OrderItem order = null;
        JSONObject temp;
        if (!TextUtils.isEmpty(content) && content != null) {
            order = new OrderItem();
            try {
                temp = new JSONObject(content);
                order.orderId = temp.getString("order_id");
                order.orderSn = temp.getString("order_sn");
                order.userId = temp.getString("user_id");
                order.goodsThumb = temp.getString("goods_thumb");
                order.orderStatus = temp.getInt("order_status");
                order.shippingStatus = temp.getInt("shipping_status");
                order.payStatus = temp.getInt("pay_status");
                order.orderStatusName = temp.getString("status_name");
                order.addTime = temp.getString("add_time");
                order.formattedAddTime = temp.getString("formated_add_time");
                order.orderAmount = temp.getString("order_amount");
                order.formattedOrderAmount = temp.getString("formated_order_amount");
                // action_btn is stored in action as a raw string.
                order.action = temp.getString("action_btn");

                if( temp.has("pay_id") ) {
                    order.payId = temp.getString("pay_id");
                }
                order.totalFee = temp.getString("total_fee");
                order.formattedTotalFee = temp.getString("formated_total_fee");

                if ( temp.has("invoice_no") ) {
                    order.invoiceNo = temp.getString("invoice_no");
                }

                if( temp.has("invoice_code") ) {
                    order.invoiceCode = temp.getString("invoice_code");
                }
                
                if( temp.has("comment_status") ) {
                    // comment_status must convert to int when present; when absent, commentStatus
                    // keeps its default.
                    order.commentStatus = temp.getInt("comment_status");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                order = null;
            }

        }
        return order;
    }


    /**
     * Unlike the other envelope parsers, this one makes no error check. If content is missing,
     * getJSONObject throws and the result is null, so an error response still ends as null.
     */
    public static OrderDetail parseOrderDetail(String content) {
        OrderDetail order = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            order = new OrderDetail();
            try {
                JSONObject job = new JSONObject(content);
                job = job.getJSONObject("content");

                order.orderId = job.getString("order_id");
                order.orderSn = job.getString("order_sn");
                order.userId = job.getString("user_id");
                // shipping_status is stored as deliveryStatus. province, city and district are
                // read as ints, so a non-numeric region value discards the whole order detail.
                order.orderStatus = job.getInt("order_status");
                order.deliveryStatus = job.getInt("shipping_status");
                order.payStatus = job.getInt("pay_status");
                order.consignee = job.getString("consignee");
                order.province = job.getInt("province");
                order.city = job.getInt("city");
                order.district = job.getInt("district");
                order.address = job.getString("address");
                order.zipcode = job.getString("zipcode");
                order.tel = job.getString("tel");
                order.mobile = job.getString("mobile");
                order.email = job.getString("email");
                order.postscript = job.getString("postscript");
                order.shippingId = job.getString("shipping_id");
                order.shippingName = job.getString("shipping_name");
                order.payId = job.getString("pay_id");
                order.payName = job.getString("pay_name");
                order.invPayee = job.getString("inv_payee");
                order.invContent = job.getString("inv_content");
                order.goodsAmount = job.getString("goods_amount");
                order.shippingFee = job.getString("shipping_fee");
                order.insureFee = job.getString("insure_fee");
                order.payFee = job.getString("pay_fee");
                order.moneyPaid = job.getString("money_paid");
                order.surplus = job.getString("surplus");
                order.integral = job.getString("integral");
                order.integralMoney = job.getString("integral_money");
                order.bonus = job.getString("bonus");
                order.orderAmount = job.getString("order_amount");
                order.addTime = job.getString("add_time");
                order.confirmTime = job.getString("confirm_time");
                order.payTime = job.getString("pay_time");
                order.shippingTime = job.getString("shipping_time");
                order.bonusId = job.getString("bonus_id");
                order.invoiceNo = job.getString("invoice_no");
                order.extensionCode = job.getString("extension_code");
                order.extensionId = job.getString("extension_id");
                order.toBuyer = job.getString("to_buyer");
                order.payNote = job.getString("pay_note");
                
                order.invType = job.getString("inv_type");
                order.tax = job.getString("tax");
                order.parentId = job.getString("parent_id");
                order.discount = job.getString("discount");
                order.totalFee = job.getString("total_fee");
                
                order.formattedGoodsAmount = job.getString("formated_goods_amount");
                order.formattedDiscount = job.getString("formated_discount");
                order.formattedTax = job.getString("formated_tax");
                order.formattedShippingFee = job.getString("formated_shipping_fee");
                order.formattedInsureFee = job.getString("formated_insure_fee");
                order.formattedPayFee = job.getString("formated_pay_fee");
                order.formattedTotalFee = job.getString("formated_total_fee");
                order.formattedMoneyPaid = job.getString("formated_money_paid");
                order.formattedBonus = job.getString("formated_bonus");
                order.formattedIntegralMoney = job.getString("formated_integral_money");
                order.formattedSurplus = job.getString("formated_surplus");
                order.formattedOrderAmount = job.getString("formated_order_amount");
                order.formattedAddTime = job.getString("formated_add_time");
                order.formattedConfirmTime = job.getString("formated_confirm_time");
                order.formattedPayTime = job.getString("fotmated_pay_time");
                order.formattedShippingTime = job.getString("fotmated_shipping_time");
                // invoice_code, invoice_name and comment_status are the only optional keys; every
                // other key in this method is required.
                if( job.has("invoice_code") ) {
                    order.invoiceCode = job.getString("invoice_code");
                }
                if( job.has("invoice_name") ) {
                    order.invoiceName = job.getString("invoice_name");
                }

                order.action = job.getString("action_btn");

                order.statusText = job.getString("status_name");
                // list is kept as raw text in goodsList and is not turned into items here.
                order.goodsList = job.getString("list");

                if( job.has("comment_status") ) {
                    order.commentStatus = job.getInt("comment_status");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                order = null;
            }

        }
        return order;
    }

    /**
     * Returns paging data from content.total as ints by position: [0] record_count, [1]
     * page_count, [2] page. For example, a total of {record_count 45, page_count 3, page 2} yields
     * {45, 3, 2}.
     */
    public static int[] parsePageInfo(String content) {
        int[] array = null;
        if( !TextUtils.isEmpty(content) && content != null ) {
            array = new int[3];
            try {
                JSONObject jo = new JSONObject(content);
                JSONObject temp;
                if(jo.getString("error").equals("0")) {
                    temp = jo.getJSONObject("content").getJSONObject("total");
                    array[0] = temp.getInt("record_count");
                    array[1] = temp.getInt("page_count");
                    // A value that getInt cannot convert throws, and the array becomes null rather
                    // than keeping the slots already filled.
                    array[2] = temp.getInt("page");

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }


        }
        return array;
    }

    /**
     * id, email, username, content, rank and add_time are required. The four re_ keys for a reply
     * are optional and stay at their defaults when absent.
     */
    public static Comment parseComment(String content) {
        Comment comment = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            comment = new Comment();
            try {
                JSONObject job = new JSONObject(content);
                comment.id = job.getString("id");
                comment.email = job.getString("email");
                comment.userName = job.getString("username");
                comment.content = job.getString("content");
                comment.rank = job.getString("rank");
                // add_time is stored in time.
                comment.time = job.getString("add_time");
                if ( job.has("re_content") ) {
                    comment.reply = job.getString("re_content");
                }
                if ( job.has("re_add_time") ) {
                    comment.reAddTime = job.getString("re_add_time");
                }
                if ( job.has("re_email") ) {
                    comment.reEmail = job.getString("re_email");
                }
                if ( job.has("re_username") ) {
                    comment.reUsername = job.getString("re_username");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                comment = null;
            }

        }
        return comment;
    }

    /**
     * content.list is an object keyed by comment rather than an array. Its values are walked
     * through keys(), and parseComment parses each one again from text, skipping failures.
     */
    public static ArrayList<Comment> parseCommentList(String content) {
        ArrayList<Comment> array = null;
        Comment comment = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<Comment>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject junt;
                if (jobj.getString("error").equals("0")) {
                    // jobj is replaced by the content object, and list must be an object there; an
                    // array would make getJSONObject throw and the result null.
                    jobj = jobj.getJSONObject("content");
                    junt = jobj.getJSONObject("list");
                    Iterator it = junt.keys();

                    while (it.hasNext()) {
                        comment = parseComment(junt.optString(it.next().toString()));
                        if(comment != null){
                            array.add(comment);
                        }

                    }

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }

    /**
     * Reads content.list as an array and turns each element, taken as a string, into a Bonus with
     * parseBonus, skipping elements that fail.
     */
    public static ArrayList<Bonus> parseBonusList(String content) {
        ArrayList<Bonus> array = null;
        Bonus record = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            array = new ArrayList<Bonus>();
            try {
                JSONObject jobj = new JSONObject(content);
                JSONObject jo;
                if (jobj.getString("error").equals("0")) {
                    jo = jobj.getJSONObject("content");
                    JSONArray jar = jo.getJSONArray("list");
                    int count = jar.length();
                    for (int i = 0; i < count; i++) {
                        record = parseBonus( jar.getString(i) );
                        if(record != null) {
                            array.add(record);
                        }

                    }

                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

        }
        return array;
    }

    /**
     * All twelve keys are required and stored as strings, with the raw and formated_ forms of the
     * amounts and dates kept side by side. One missing key gives null.
     */
    public static Bonus parseBonus(String content) {
        Bonus record = null;
        if (!TextUtils.isEmpty(content) && content != null) {
            record = new Bonus();
            try {
                JSONObject job = new JSONObject(content);
                record.bonusSn = job.getString("bonus_sn");
                record.orderId = job.getString("order_id");
                record.typeName = job.getString("type_name");
                record.typeMoney = job.getString("type_money");
                record.formattedTypeMoney = job.getString("formated_type_money");
                record.minGoodsAmount = job.getString("min_goods_amount");
                record.formattedMinGoodsAmount = job.getString("formated_min_goods_amount");
                record.useStartDate = job.getString("use_start_date");
                record.formattedUseStartDate = job.getString("formated_use_start_date");
                record.useEndDate = job.getString("use_end_date");
                record.formattedUseEndDate = job.getString("formated_use_end_date");
                record.status = job.getString("status");

            }catch(JSONException e1) {
                e1.printStackTrace();
                record = null;

            }

        }
        return record;
    }

}
