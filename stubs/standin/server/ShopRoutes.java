/*
 * Part of the stand-in backend server (see StandInServer's header comment): the shop (welvanex.md,
 * shopping.md, personal.md): goods from the seed catalog with their description pages, goods
 * comments, collections, the cart (store.example), checkout and orders (https://shop.example; the
 * newbie gift once per device), addresses, and the shop home page (api.petcorp.example, model
 * shopping). Payment answers unpaid: order_pay hands out the payment parameters and the order stays
 * unpaid.
 * Tables: "goods", "categories", "brands", "shipping", "payment" (seed); "cart", "checkouts",
 * "orders", "addresses", "collects", "goods_comments".
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopRoutes {

	private static final String SHOP = AccountRoutes.SHOP;
	private static final String PATH = AccountRoutes.SHOP_PATH;
	private static final String STORE = "store.example";

	private ShopRoutes() {
	}

	static void register() {
		StandInServer.api(SHOP, PATH, "goods", "get_list", ShopRoutes::goodsList);
		StandInServer.api(SHOP, PATH, "goods", "get_info", req -> {
			JSONObject g = goods(req.str("goods_id"));
			return g == null ? Json.shopError(401) : Json.shop(goodsDetail(g, req.str("user_id")));
		});
		StandInServer.api(SHOP, PATH, "goods", "get_related", req -> {
			JSONObject g = goods(req.str("goods_id"));
			if (g == null) {
				return Json.shopError(401);
			}
			JSONObject related = new JSONObject();
			for (JSONObject other : state().where("goods", "cat_id", g.optString("cat_id"))) {
				if (other != g && related.length() < req.integer("num", 6)) {
					Json.put(related, other.optString("goods_id"), goodsItem(other));
				}
			}
			return Json.shop(related);
		});
		StandInServer.api(SHOP, PATH, "goods", "get_comment", req -> {
			List<JSONObject> all = state().where("goods_comments", "goods_id", req.str("goods_id", ""));
			int size = req.integer("size", 10);
			int page = req.integer("page", 1);
			JSONObject list = new JSONObject();
			for (JSONObject c : Json.page(all, page, size)) {
				Json.put(list, c.optString("id"), Json.put(Json.copy(c), "add_time", AccountRoutes.formatSeconds(c.optString("add_time"))));
			}
			return Json.shop(Json.of("list", list, "total", pageInfo(all.size(), page, size)));
		});
		StandInServer.api(SHOP, PATH, "goods", "add_comment", ShopRoutes::addComment);
		StandInServer.api(SHOP, PATH, "goods", "get_inventory", req -> {
			JSONObject g = goods(req.str("goods_id"));
			return g == null ? Json.shopError(401) : Json.shop(Json.of("product_num", String.valueOf(g.optInt("goods_number"))));
		});
		StandInServer.api(SHOP, PATH, "user", "collect_list", req -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : state().where("collects", "user_id", req.str("user_id", ""))) {
				JSONObject g = goods(c.optString("goods_id"));
				if (g != null) {
					JSONObject item = goodsItem(g);
					Json.put(item, "rec_id", c.optString("rec_id"));
					rows.add(0, item);
				}
			}
			int size = req.integer("size", 10);
			int page = req.integer("page", 1);
			return Json.shop(Json.of("list", Json.array(Json.page(rows, page, size)), "total", pageInfo(rows.size(), page, size)));
		});
		StandInServer.api(SHOP, PATH, "user", "collect_add", req -> {
			String user = req.str("user_id", "");
			if (AccountRoutes.user(user) == null) {
				return Json.shopError(411);
			}
			if (goods(req.str("goods_id")) == null) {
				return Json.shopError(401);
			}
			if (collect(user, req.str("goods_id")) != null) {
				return Json.shopError(534);
			}
			String id = String.valueOf(state().nextId("collects"));
			state().insert("collects", Json.of("rec_id", id, "user_id", user, "goods_id", req.str("goods_id"), "add_time", State.seconds()));
			return Json.shop(Json.of("collect_id", id));
		});
		StandInServer.api(SHOP, PATH, "user", "collect_del", req -> {
			int removed = 0;
			for (String id : req.str("rec_ids", "").split(",")) {
				JSONObject c = state().find("collects", "rec_id", id.trim());
				if (c != null && c.optString("user_id").equals(req.str("user_id", c.optString("user_id")))) {
					state().table("collects").remove(c);
					removed++;
				}
			}
			return removed == 0 ? Json.shopError(536) : Json.shop("");
		});
		StandInServer.api(STORE, PATH, "flow", "add_to_cart", ShopRoutes::addToCart);
		StandInServer.api(STORE, PATH, "flow", "get_list", req -> {
			JSONObject answer = cartAnswer(cartOwner(req), null);
			JSONObject free = state().seed.optJSONObject("shipping_info");
			Json.put(answer, "shippingInfo", free == null ? Json.of("tips", "", "free_total", "0") : free);
			return answer;
		});
		StandInServer.api(STORE, PATH, "flow", "edit_cart", ShopRoutes::editCart);
		StandInServer.api(STORE, PATH, "flow", "del_cart", req -> {
			JSONObject row = state().find("cart", "rec_id", req.str("rec_id", ""));
			if (row == null) {
				return Json.shopError(407);
			}
			state().table("cart").remove(row);
			return cartAnswer(row.optString("owner"), null);
		});
		StandInServer.api(STORE, PATH, "flow", "clear_cart", req -> {
			String owner = cartOwner(req);
			if (owner.isEmpty()) {
				return Json.shopError(406);
			}
			state().delete("cart", "owner", owner);
			return Json.shop("");
		});
		String https = SHOP;
		for (String action : new String[] { "checkout", "newbiecheckout", "change_shipping", "change_payment", "change_payment_forsingle",
				"change_surplus", "change_integral", "change_bonus", "change_needinv", "validate_bonus" }) {
			StandInServer.api(https, PATH, "flow", action, ShopRoutes::checkout);
		}
		StandInServer.api(https, PATH, "flow", "order_post", ShopRoutes::orderPost);
		StandInServer.api(https, PATH, "flow", "newbieorder_post", ShopRoutes::orderPost);
		StandInServer.api(https, PATH, "flow", "order_pay", ShopRoutes::orderPay);
		StandInServer.api(https, PATH, "user", "order_list", ShopRoutes::orderList);
		StandInServer.api(https, PATH, "user", "order_info", req -> {
			JSONObject order = order(req);
			return order == null ? Json.shopError(529) : Json.shop(orderDetail(order));
		});
		StandInServer.api(https, PATH, "user", "cannel_order", req -> {
			JSONObject order = order(req);
			if (order == null || !"cannel_order".equals(actionButton(order))) {
				return Json.shopError(530);
			}
			Json.put(order, "order_status", 2);
			for (int i = 0; i < order.optJSONArray("goods").length(); i++) {
				JSONObject line = order.optJSONArray("goods").optJSONObject(i);
				JSONObject g = goods(line.optString("goods_id"));
				if (g != null) {
					Json.put(g, "goods_number", g.optInt("goods_number") + line.optInt("goods_number"));
				}
			}
			return Json.shop("");
		});
		StandInServer.api(https, PATH, "user", "affirm_received", req -> {
			JSONObject order = order(req);
			if (order == null || !"affirm_received".equals(actionButton(order))) {
				return Json.shopError(531);
			}
			Json.put(order, "shipping_status", 2);
			return Json.shop("");
		});
		StandInServer.api(https, PATH, "user", "order_goods", req -> {
			JSONObject order = state().find("orders", "order_id", req.str("order_id", ""));
			return order == null ? Json.shopError(529) : Json.shop(Json.of("list", orderGoods(order)));
		});
		StandInServer.api(SHOP, PATH, "user", "address", req -> Json.shop(Json.of("list", Json.array(state().where("addresses", "user_id", req.str("user_id", ""))))));
		StandInServer.api(SHOP, PATH, "user", "address_add", req -> saveAddress(req, null));
		StandInServer.api(SHOP, PATH, "user", "address_edit", req -> {
			JSONObject a = address(req);
			return a == null ? Json.shopError(527) : saveAddress(req, a);
		});
		StandInServer.api(SHOP, PATH, "user", "address_del", req -> {
			JSONObject a = address(req);
			if (a == null) {
				return Json.shopError(526);
			}
			state().table("addresses").remove(a);
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			if (user != null && a.optString("address_id").equals(user.optString("address_id"))) {
				Json.put(user, "address_id", "0");
			}
			return Json.shop("");
		});
		StandInServer.api(SHOP, PATH, "user", "address_default", req -> {
			JSONObject a = address(req);
			JSONObject user = AccountRoutes.user(req.str("user_id"));
			if (a == null || user == null) {
				return Json.shopError(528);
			}
			Json.put(user, "address_id", a.optString("address_id"));
			return Json.shop(Json.of("address_id", a.optInt("address_id")));
		});
		StandInServer.api("api.petcorp.example", "/pethouse/app/api.php", "shopping", "get_homeInfo", ShopRoutes::homeInfo);
		// the goods description page the goods detail links to (goods_desc_url)
		StandInServer.route(SHOP, "/mobile/goods_desc.php", req -> {
			JSONObject g = goods(req.query("id"));
			return g == null ? Reply.status(404, "no such goods") : Reply.bytes("text/html; charset=utf-8",
					("<html><body>" + g.optString("goods_desc") + "</body></html>").getBytes("UTF-8"));
		});
	}

	static State state() {
		return StandInServer.state();
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String formatted(double v) {
		return "¥" + money(v);
	}

	/** The page info parsePageInfo reads: {record_count, page_count, page}. */
	static JSONObject pageInfo(int count, int page, int size) {
		return Json.of("record_count", count, "page_count", Json.pages(count, size), "page", Math.max(page, 1));
	}

	static JSONObject goods(String id) {
		return id == null ? null : state().find("goods", "goods_id", id);
	}

	/** A goods row as lists show it (parseGoodsItem). */
	static JSONObject goodsItem(JSONObject g) {
		return Json.of("goods_id", g.optString("goods_id"), "goods_name", g.optString("goods_name"), "market_price", g.optString("market_price"),
				"shop_price", g.optString("shop_price"), "promote_price", g.optString("promote_price", ""),
				"promote_start_date", g.optString("promote_start_date", "0"), "promote_end_date", g.optString("promote_end_date", "0"), "is_new", g.optString("is_new", "0"), "is_best", g.optString("is_best", "0"), "is_hot", g.optString("is_hot", "0"),
				"goods_brief", g.optString("goods_brief"), "goods_thumb", g.optString("goods_thumb"), "goods_img", g.optString("goods_img"),
				"sales_num", String.valueOf(g.optInt("sales_num")), "goods_number", g.optInt("goods_number"));
	}

	private static String catName(String catId) {
		JSONObject c = state().find("categories", "id", catId);
		return c == null ? "" : c.optString("name");
	}

	/** The goods detail (parseGoodsDetail reads every key). */
	static JSONObject goodsDetail(JSONObject g, String userId) {
		JSONObject d = goodsItem(g);
		JSONObject brand = state().find("brands", "brand_id", g.optString("brand_id"));
		JSONArray gallery = new JSONArray();
		JSONArray pictures = g.optJSONArray("gallery") == null ? new JSONArray().put(g.optString("goods_img")) : g.optJSONArray("gallery");
		for (int i = 0; i < pictures.length(); i++) {
			gallery.put(Json.of("img_id", String.valueOf(i + 1), "img_url", pictures.optString(i), "thumb_url", pictures.optString(i), "img_desc", ""));
		}
		JSONObject specs = new JSONObject();
		JSONArray given = g.optJSONArray("specs") == null ? new JSONArray() : g.optJSONArray("specs");
		for (int i = 0; i < given.length(); i++) {
			JSONObject spec = Json.copy(given.optJSONObject(i));
			JSONArray values = spec.optJSONArray("values");
			for (int j = 0; values != null && j < values.length(); j++) {
				Json.put(values.optJSONObject(j), "format_price", formatted(values.optJSONObject(j).optDouble("price", 0)));
			}
			Json.put(specs, spec.optString("attr_id", String.valueOf(i + 1)), spec);
		}
		JSONObject collected = collect(userId, g.optString("goods_id"));
		double price = g.optDouble("shop_price", 0);
		Object[] pairs = { "cat_id", g.optString("cat_id"), "goods_sn", g.optString("goods_sn"), "click_count", "0", "brand_id", g.optString("brand_id"),
				"goods_number", String.valueOf(g.optInt("goods_number")), "goods_weight", g.optString("goods_weight", "0.500"),
				"warn_number", "1", "keywords", g.optString("keywords"), "goods_desc", g.optString("goods_desc"), "original_img", g.optString("goods_img"),
				"is_on_sale", "1", "is_shipping", "0", "integral", "0", "add_time", "0", "sort_order", "100", "is_delete", "0", "is_promote", "0",
				"bonus_type_id", "0", "last_update", "0", "give_integral", "-1", "rank_integral", "-1", "is_check", "1", "measure_unit", "件",
				"goods_brand", brand == null ? "" : brand.optString("brand_name"), "bonus_money", "0.00", "comment_rank", commentRank(g),
				"rank_price", money(price), "shop_price_formated", formatted(price), "promote_price_org", "0", "gmt_end_time", "0",
				"goods_desc_url", "http://" + SHOP + "/mobile/goods_desc.php?id=" + g.optString("goods_id"), "cat_name", catName(g.optString("cat_id")), "goods_gallery", gallery,
				"volume_price_list", new JSONArray(), "attr_list", new JSONArray(), "spec_list", specs,
				"collect_id", collected == null ? "-1" : collected.optString("rec_id"), "label_list", g.optJSONArray("labels") == null ? new JSONArray() : g.optJSONArray("labels") };
		for (int i = 0; i < pairs.length; i += 2) {
			Json.put(d, (String) pairs[i], pairs[i + 1]);
		}
		return d;
	}

	private static String commentRank(JSONObject g) {
		List<JSONObject> all = state().where("goods_comments", "goods_id", g.optString("goods_id"));
		int sum = 0;
		for (JSONObject c : all) {
			sum += c.optInt("rank");
		}
		return String.valueOf(all.isEmpty() ? 5 : Math.round((float) sum / all.size()));
	}

	private static JSONObject collect(String user, String goodsId) {
		for (JSONObject c : state().where("collects", "user_id", user == null ? "" : user)) {
			if (c.optString("goods_id").equals(goodsId)) {
				return c;
			}
		}
		return null;
	}

	private static Object goodsList(Request req) {
		List<JSONObject> found = new ArrayList<>();
		String cat = req.str("cat_id", "");
		String brandId = req.str("brand_id", "");
		String brandIds = req.str("brand_ids", "");
		String words = req.str("keywords", "").trim();
		double min = req.number("price_min", -1);
		double max = req.number("prince_max", -1);
		for (JSONObject g : state().table("goods")) {
			if ((!cat.isEmpty() && !inCategory(g.optString("cat_id"), cat))
					|| (!brandId.isEmpty() && !brandId.equals(g.optString("brand_id")))
					|| (!brandIds.isEmpty() && !ids(brandIds).contains(g.optString("brand_id")))
					|| (!words.isEmpty() && !(g.optString("goods_name") + " " + g.optString("keywords")).contains(words))
					|| (min >= 0 && g.optDouble("shop_price") < min) || (max > 0 && g.optDouble("shop_price") > max)
					|| ("is_promote".equals(req.str("filter_type", "")) && !(g.optDouble("promote_price", 0) > 0))) {
				continue;
			}
			found.add(g);
		}
		String sort = req.str("sort", "");
		if (!sort.isEmpty()) {
			boolean desc = "DESC".equalsIgnoreCase(req.str("order", "ASC"));
			found.sort((a, b) -> (desc ? -1 : 1) * Double.compare(a.optDouble(sort, 0), b.optDouble(sort, 0)));
		}
		List<JSONObject> brands = new ArrayList<>();
		for (JSONObject g : found) {
			JSONObject b = state().find("brands", "brand_id", g.optString("brand_id"));
			if (b != null && !brands.contains(b)) {
				brands.add(b);
			}
		}
		int size = req.integer("size", 10);
		int page = req.integer("page", 1);
		JSONArray list = new JSONArray();
		for (JSONObject g : Json.page(found, page, size)) {
			list.put(goodsItem(g));
		}
		return Json.shop(Json.of("list", list, "brand_list", Json.array(brands), "total", pageInfo(found.size(), page, size)));
	}

	private static boolean inCategory(String catId, String wanted) {
		for (String id = catId; id != null && !id.isEmpty() && !"0".equals(id);) {
			if (id.equals(wanted)) {
				return true;
			}
			JSONObject c = state().find("categories", "id", id);
			id = c == null ? null : c.optString("parent_id");
		}
		return false;
	}

	/** The numbers in a text such as "[3,4]" or "3,4". */
	static List<String> ids(String text) {
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
		while (m.find()) {
			ids.add(m.group());
		}
		return ids;
	}

	private static Object addComment(Request req) {
		JSONObject user = AccountRoutes.user(req.str("user_id"));
		if (goods(req.str("goods_id")) == null) {
			return Json.shopError(401);
		}
		if (req.str("content", "").trim().isEmpty()) {
			return Json.shopError(1003);
		}
		String id = String.valueOf(state().nextId("goods_comments"));
		state().insert("goods_comments", Json.of("id", id, "goods_id", req.str("goods_id"), "user_id", req.str("user_id", ""),
				"email", req.str("email", ""), "username", user == null ? req.str("email", "") : user.optString("name"),
				"content", req.str("content"), "rank", req.str("comment_rank", "5"), "add_time", State.seconds()));
		for (JSONObject order : state().where("orders", "user_id", req.str("user_id", ""))) {
			for (int i = 0; i < order.optJSONArray("goods").length(); i++) {
				JSONObject line = order.optJSONArray("goods").optJSONObject(i);
				if (line.optString("goods_id").equals(req.str("goods_id"))) {
					Json.put(line, "is_comments", 1);
				}
			}
		}
		return Json.shop(Json.of("id", id));
	}

	/** Whose cart: the user, else the token's. */
	private static String cartOwner(Request req) {
		String user = req.str("user_id", "");
		if (!user.isEmpty()) {
			return user;
		}
		JSONObject token = state().find("tokens", "token", req.str("token", ""));
		return token == null ? "" : token.optString("user_id", "token:" + token.optString("token"));
	}

	private static void rememberToken(Request req) {
		JSONObject token = state().find("tokens", "token", req.str("token", ""));
		if (token != null && !req.str("user_id", "").isEmpty()) {
			Json.put(token, "user_id", req.str("user_id"));
		}
	}

	/** The chosen spec values of a goods: their labels (a JSON array of strings, as the cart and checkout read goods_attr) and the extra price. */
	private static Object[] specChoice(JSONObject g, List<String> chosen) {
		JSONArray labels = new JSONArray();
		double extra = 0;
		JSONArray specs = g.optJSONArray("specs") == null ? new JSONArray() : g.optJSONArray("specs");
		for (int i = 0; i < specs.length(); i++) {
			JSONArray values = specs.optJSONObject(i).optJSONArray("values");
			for (int j = 0; values != null && j < values.length(); j++) {
				JSONObject v = values.optJSONObject(j);
				if (chosen.contains(v.optString("id"))) {
					labels.put(specs.optJSONObject(i).optString("name") + ":" + v.optString("label"));
					extra += v.optDouble("price", 0);
				}
			}
		}
		return new Object[] { labels.length() == 0 ? "" : labels, extra };
	}

	private static Object addToCart(Request req) {
		if (req.str("token", "").isEmpty()) {
			return Json.shopError(406);
		}
		rememberToken(req);
		JSONObject g = goods(req.str("goods_id"));
		if (g == null) {
			return Json.shopError(401);
		}
		String owner = cartOwner(req);
		List<String> attr = ids(req.str("attr"));
		String attrId = String.join(",", attr);
		int number = Math.max(1, req.integer("number", 1));
		JSONObject row = null;
		for (JSONObject r : state().where("cart", "owner", owner)) {
			if (r.optString("goods_id").equals(g.optString("goods_id")) && r.optString("goods_attr_id").equals(attrId)) {
				row = r;
			}
		}
		int total = number + (row == null ? 0 : row.optInt("goods_number"));
		if (total > g.optInt("goods_number")) {
			return Json.shopError(405);
		}
		if (row == null) {
			Object[] choice = specChoice(g, attr);
			row = state().insert("cart", Json.of("rec_id", state().nextId("cart"), "owner", owner, "goods_id", g.optString("goods_id"),
					"goods_attr_id", attrId, "goods_attr", choice[0], "goods_price", money(g.optDouble("shop_price") + (Double) choice[1]),
					"parent_id", req.str("parent_id", "0")));
		}
		Json.put(row, "goods_number", total);
		JSONObject answer = cartAnswer(owner, null);
		Json.put(answer.optJSONObject("content"), "error", 0);
		return answer;
	}

	private static Object editCart(Request req) {
		JSONObject row = state().find("cart", "rec_id", req.str("rec_id", ""));
		if (row == null) {
			return Json.shopError(407);
		}
		JSONObject g = goods(row.optString("goods_id"));
		int number = req.integer("goods_number", row.optInt("goods_number"));
		if (g == null) {
			return Json.shopError(408);
		}
		if (number > g.optInt("goods_number")) {
			return Json.shopError(409);
		}
		if (number < 1) {
			return Json.shopError(1003);
		}
		Json.put(row, "goods_number", number);
		return cartAnswer(row.optString("owner"), row);
	}

	/** A cart line as parseCartList and parseCartGoods read it. */
	private static JSONObject cartLine(JSONObject r) {
		JSONObject g = goods(r.optString("goods_id"));
		int n = r.optInt("goods_number");
		double price = r.optDouble("goods_price");
		String owner = r.optString("owner");
		return Json.of("rec_id", r.optInt("rec_id"), "user_id", owner.matches("\\d+") ? Integer.parseInt(owner) : 0, "goods_id", r.optString("goods_id"),
				"goods_sn", g == null ? "" : g.optString("goods_sn"), "product_id", 0, "goods_name", g == null ? "" : g.optString("goods_name"),
				"market_price", g == null ? "0.00" : g.optString("market_price"), "goods_price", money(price), "goods_number", n,
				"goods_attr", r.optString("goods_attr"), "goods_attr_id", r.optString("goods_attr_id"), "extension_code", "", "parent_id", r.optString("parent_id", "0"),
				"rec_type", "0", "is_gift", "0", "is_shipping", "0", "is_real", 1, "subtotal", money(price * n),
				"goods_thumb", g == null ? "" : g.optString("goods_thumb"), "goods_store", g == null ? 0 : g.optInt("goods_number"), "is_on_sale", 1,
				"formated_goods_price", formatted(price), "formated_market_price", formatted(g == null ? 0 : g.optDouble("market_price")),
				"formated_subtotal", formatted(price * n));
	}

	/** The cart with its totals, in every shape the cart's readers take (list, total, content, goods). */
	private static JSONObject cartAnswer(String owner, JSONObject edited) {
		JSONArray list = new JSONArray();
		int count = 0;
		double amount = 0;
		double market = 0;
		for (JSONObject r : state().where("cart", "owner", owner)) {
			list.put(cartLine(r));
			JSONObject g = goods(r.optString("goods_id"));
			count += r.optInt("goods_number");
			amount += r.optDouble("goods_price") * r.optInt("goods_number");
			market += (g == null ? 0 : g.optDouble("market_price")) * r.optInt("goods_number");
		}
		JSONObject total = Json.of("goods_price", money(amount), "market_price", money(market), "goods_total", String.valueOf(count),
				"goods_amount", money(amount), "saving", money(market - amount));
		JSONObject content = Json.of("list", list, "total", total, "content", Json.of("cart_number", String.valueOf(count), "cart_amount", money(amount)),
				"goods_price", money(amount), "goods_total", String.valueOf(count), "goods_amount", money(amount));
		if (edited != null) {
			JSONObject line = cartLine(edited);
			Json.put(content, "goods", Json.of("rec_id", line.optInt("rec_id"), "goods_price", line.optString("goods_price"),
					"goods_number", line.optInt("goods_number"), "subtotal", line.optString("subtotal")));
		}
		return Json.shop(content);
	}

	// ---- checkout and orders

	private static JSONObject checkoutState(String user) {
		JSONObject c = state().find("checkouts", "user_id", user);
		if (c == null) {
			JSONArray shipping = new JSONArray(state().table("shipping"));
			c = state().insert("checkouts", Json.of("user_id", user, "shipping_id", shipping.length() > 0 ? shipping.optJSONObject(0).optInt("shipping_id") : 0,
					"pay_id", 0, "integral", 0, "surplus", "0", "bonus_id", 0, "need_inv", 0, "inv_type", "", "inv_payee", "", "inv_content", ""));
		}
		return c;
	}

	/** The goods an order would take: the single newbie goods (a gift: no price), or the user's cart. */
	private static List<JSONObject> checkoutLines(JSONObject c, String user) {
		List<JSONObject> lines = new ArrayList<>();
		if (!c.optString("goods_id").isEmpty() && c.optInt("newbie_flow") == 1) {
			JSONObject g = goods(c.optString("goods_id"));
			if (g != null) {
				lines.add(Json.of("rec_id", 0, "owner", user, "goods_id", g.optString("goods_id"), "goods_attr_id", "", "goods_attr", "",
						"goods_price", "0.00", "goods_number", Math.max(1, c.optInt("goods_number", 1)), "parent_id", "0"));
			}
			return lines;
		}
		return state().where("cart", "owner", user);
	}

	private static void takeOptions(Request req, JSONObject c) {
		for (String key : new String[] { "shipping_id", "pay_id", "integral", "bonus_id", "need_inv" }) {
			// a shipping or payment the shop doesn't have leaves the current choice
			if (req.str(key) != null && !("shipping_id".equals(key) && shipping(req.integer(key, 0)) == null)
					&& !("pay_id".equals(key) && payment(req.integer(key, 0)) == null)) {
				Json.put(c, key, req.integer(key, 0));
			}
		}
		for (String key : new String[] { "surplus", "inv_type", "inv_payee", "inv_content" }) {
			if (req.str(key) != null) {
				Json.put(c, key, req.str(key));
			}
		}
		if (req.str("goods_id") != null) {
			Json.put(c, "goods_id", req.str("goods_id"));
			Json.put(c, "goods_number", req.integer("goods_number", req.integer("goods_num", 1)));
			Json.put(c, "newbie_flow", 1);
		} else if ("checkout".equals(req.action())) {
			Json.put(c, "newbie_flow", 0);
		}
	}

	private static JSONObject payment(int payId) {
		return state().find("payment", "pay_id", payId);
	}

	private static JSONObject shipping(int shippingId) {
		return state().find("shipping", "shipping_id", shippingId);
	}

	/** The sums of an order: goods, shipping, coupon, points and balance used, amount to pay. */
	private static double[] sums(JSONObject c, List<JSONObject> lines, JSONObject user) {
		double goods = 0;
		double market = 0;
		for (JSONObject l : lines) {
			JSONObject g = goods(l.optString("goods_id"));
			goods += l.optDouble("goods_price") * l.optInt("goods_number");
			market += (g == null ? 0 : g.optDouble("market_price")) * l.optInt("goods_number");
		}
		JSONObject ship = shipping(c.optInt("shipping_id"));
		JSONObject free = state().seed.optJSONObject("shipping_info");
		double shippingFee = ship == null || (free != null && goods >= free.optDouble("free_total", Double.MAX_VALUE)) ? 0 : ship.optDouble("fee", 0);
		JSONObject bonus = state().find("bonus", "bonus_id", c.optString("bonus_id"));
		double bonusMoney = bonus == null ? 0 : bonus.optDouble("type_money", 0);
		int integral = Math.min(c.optInt("integral"), user == null ? 0 : user.optInt("pay_points"));
		double integralMoney = integral / 100.0;
		double surplus = Math.min(parse(c.optString("surplus")), user == null ? 0 : user.optDouble("user_money", 0));
		double amount = Math.max(0, goods + shippingFee - bonusMoney - integralMoney - surplus);
		return new double[] { goods, market, shippingFee, bonusMoney, integral, integralMoney, surplus, amount };
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** checkout / newbiecheckout / change_*: keeps the chosen options and answers the order preview (parseOrder). */
	private static Object checkout(Request req) {
		String userId = req.str("user_id", "");
		JSONObject user = AccountRoutes.user(userId);
		if (user == null) {
			return Json.shopError(411);
		}
		JSONObject c = checkoutState(userId);
		takeOptions(req, c);
		if ("validate_bonus".equals(req.action())) {
			JSONObject bonus = state().find("bonus", "bonus_sn", req.str("bonus_sn", ""));
			if (bonus == null || !bonus.optString("user_id").equals(userId) || !"0".equals(bonus.optString("order_id"))) {
				return Json.shopError(419);
			}
			Json.put(c, "bonus_id", bonus.optInt("bonus_id"));
		}
		List<JSONObject> lines = checkoutLines(c, userId);
		if (lines.isEmpty()) {
			return Json.shopError(412);
		}
		double[] s = sums(c, lines, user);
		JSONObject address = state().find("addresses", "address_id", user.optString("address_id", "-"));
		if (address == null && !state().where("addresses", "user_id", userId).isEmpty()) {
			address = state().where("addresses", "user_id", userId).get(0);
		}
		if (address == null) {
			return Json.shopError(413);
		}
		JSONArray goodsLines = new JSONArray();
		for (JSONObject l : lines) {
			goodsLines.put(cartLine(l));
		}
		JSONArray bonuses = new JSONArray();
		for (JSONObject b : state().where("bonus", "user_id", userId)) {
			if ("0".equals(b.optString("order_id")) && s[0] >= b.optDouble("min_goods_amount", 0)) {
				bonuses.put(Json.of("type_id", b.optString("type_id"), "type_name", b.optString("type_name"), "type_money", b.optString("type_money"),
						"bonus_id", b.optInt("bonus_id"), "bonus_money_formated", formatted(b.optDouble("type_money"))));
			}
		}
		JSONObject content = Json.of("order", Json.of("shipping_id", c.optInt("shipping_id"), "pay_id", c.optInt("pay_id"), "pack_id", 0, "card_id", 0,
				"integral", (int) s[4], "surplus", money(s[6]), "bonus_id", c.optInt("bonus_id"), "need_inv", c.optInt("need_inv"),
				"inv_type", c.optString("inv_type"), "inv_payee", c.optString("inv_payee"), "inv_content", c.optString("inv_content"), "extension_code", ""),
				"user_info", Json.of("user_money", user.optString("user_money", "0.00"), "pay_points", String.valueOf(user.optInt("pay_points")),
						"formated_user_money", formatted(user.optDouble("user_money", 0))),
				"order_setting", Json.of("allow_use_surplus", 1, "allow_use_integral", 1, "order_max_integral", user.optInt("pay_points"),
						"allow_use_bonus", 1, "allow_can_invoice", 1),
				"shipping_list", Json.array(state().table("shipping")), "payment_list", paymentList(), "bonus_list", bonuses,
				"cart_goods", goodsLines, "total", total(s), "consignee", Json.copy(address));
		return Json.of("error", "0", "content", content);
	}

	private static JSONArray paymentList() {
		JSONArray list = new JSONArray();
		for (JSONObject p : state().table("payment")) {
			JSONObject row = Json.copy(p);
			Json.put(row, "format_pay_fee", formatted(p.optDouble("pay_fee", 0)));
			list.put(row);
		}
		return list;
	}

	private static JSONObject total(double[] s) {
		return Json.of("real_goods_count", "1", "gift_amount", "0", "goods_price", money(s[0]), "market_price", money(s[1]), "discount", "0",
				"pack_fee", "0", "card_fee", "0", "shipping_fee", money(s[2]), "shipping_insure", "0", "integral_money", money(s[5]),
				"bonus", money(s[3]), "surplus", money(s[6]), "cod_fee", "0", "pay_fee", "0", "tax", "0", "saving", money(s[1] - s[0]),
				"save_rate", s[1] > 0 ? Math.round(100 * (s[1] - s[0]) / s[1]) + "%" : "0%", "goods_price_formated", formatted(s[0]),
				"market_price_formated", formatted(s[1]), "saving_formated", formatted(s[1] - s[0]), "discount_formated", formatted(0),
				"tax_formated", formatted(0), "pack_fee_formated", formatted(0), "card_fee_formated", formatted(0), "bonus_formated", formatted(s[3]),
				"shipping_fee_formated", formatted(s[2]), "shipping_insure_formated", formatted(0), "amount", s[7],
				"amount_formated", formatted(s[7]), "surplus_formated", formatted(s[6]), "integral", String.valueOf((int) s[4]),
				"integral_formated", formatted(s[5]));
	}

	/** order_post / newbieorder_post: makes the order from the checkout, takes the stock, empties the cart. */
	private static Object orderPost(Request req) {
		String userId = req.str("user_id", "");
		JSONObject user = AccountRoutes.user(userId);
		if (user == null) {
			return Json.shopError(411);
		}
		JSONObject c = checkoutState(userId);
		takeOptions(req, c);
		List<JSONObject> lines = checkoutLines(c, userId);
		if (lines.isEmpty()) {
			return Json.shopError(412);
		}
		if (c.optInt("newbie_flow") == 1) {
			// the newbie gift: one of the offer's goods, for a newbie, once per device
			if (user.optInt("newbie", 1) != 1) {
				return Json.shopError(1121);
			}
			JSONObject offer = state().seed.optJSONObject("newbie");
			if (offer == null || !offer.optJSONArray("rewards").toString().contains("\"goods_id\":\"" + c.optString("goods_id") + "\"")) {
				return Json.shopError(1130);
			}
			if (!req.str("deviceid", "").isEmpty() && state().find("orders", "deviceid", req.str("deviceid")) != null) {
				return Json.shopError(1133);
			}
		}
		JSONObject address = state().find("addresses", "address_id", user.optString("address_id", "-"));
		if (address == null && !state().where("addresses", "user_id", userId).isEmpty()) {
			address = state().where("addresses", "user_id", userId).get(0);
		}
		if (address == null) {
			return Json.shopError(413);
		}
		JSONObject ship = shipping(c.optInt("shipping_id"));
		if (ship == null) {
			return Json.shopError(414);
		}
		JSONObject pay = payment(c.optInt("pay_id"));
		if (pay == null) {
			return Json.shopError(415);
		}
		for (JSONObject l : lines) {
			JSONObject g = goods(l.optString("goods_id"));
			if (g == null) {
				return Json.shopError(401);
			}
			if (l.optInt("goods_number") > g.optInt("goods_number")) {
				return Json.shopError(405);
			}
		}
		double[] s = sums(c, lines, user);
		JSONArray goodsLines = new JSONArray();
		for (JSONObject l : lines) {
			JSONObject g = goods(l.optString("goods_id"));
			Json.put(g, "goods_number", g.optInt("goods_number") - l.optInt("goods_number"));
			Json.put(g, "sales_num", g.optInt("sales_num") + l.optInt("goods_number"));
			JSONObject line = cartLine(l);
			Json.put(line, "is_comments", 0);
			// the order screens read goods_attr as plain text
			JSONArray attr = l.optJSONArray("goods_attr");
			StringBuilder text = new StringBuilder();
			for (int i = 0; attr != null && i < attr.length(); i++) {
				text.append(attr.optString(i)).append(' ');
			}
			Json.put(line, "goods_attr", text.toString().trim());
			goodsLines.put(line);
		}
		int id = state().nextId("orders");
		String now = State.seconds();
		JSONObject order = state().insert("orders", Json.of("order_id", String.valueOf(id), "order_sn", "SN" + now + id, "user_id", userId,
				"order_status", 0, "shipping_status", 0, "pay_status", 0, "address", Json.copy(address), "shipping_id", ship.optString("shipping_id"),
				"shipping_name", ship.optString("shipping_name"), "pay_id", pay.optString("pay_id"), "pay_name", pay.optString("pay_name"),
				"pay_code", pay.optString("pay_code"), "goods_amount", s[0], "shipping_fee", s[2], "bonus", s[3], "integral", (int) s[4],
				"integral_money", s[5], "surplus", s[6], "order_amount", s[7], "bonus_id", c.optString("bonus_id", "0"), "add_time", now,
				"postscript", req.str("postscript", ""), "inv_type", c.optString("inv_type"), "inv_payee", c.optString("inv_payee"),
				"inv_content", c.optString("inv_content"), "goods", goodsLines, "deviceid", req.str("deviceid", "")));
		if (s[4] > 0) {
			PersonalRoutes.addPoints(user, -(int) s[4], "order " + id);
		}
		JSONObject bonus = state().find("bonus", "bonus_id", c.optString("bonus_id"));
		if (bonus != null) {
			Json.put(bonus, "order_id", String.valueOf(id));
		}
		if (c.optInt("newbie_flow") == 1) {
			Json.put(user, "newbie", 0);
		} else {
			state().delete("cart", "owner", userId);
		}
		state().table("checkouts").remove(c);
		return Json.of("error", "0", "content", Json.of("order", Json.of("order_id", order.optString("order_id"), "pay_status", 0,
				"order_sn", order.optString("order_sn"), "order_amount", money(s[7]))));
	}

	private static JSONObject order(Request req) {
		JSONObject order = state().find("orders", "order_id", req.str("order_id", ""));
		return order != null && order.optString("user_id").equals(req.str("user_id", order.optString("user_id"))) ? order : null;
	}

	/** The action the order allows now: cancel while unpaid, confirm receipt once shipped, comment once received. */
	private static String actionButton(JSONObject o) {
		if (o.optInt("order_status") == 2) {
			return "";
		}
		if (o.optInt("pay_status") == 0) {
			return "cannel_order";
		}
		if (o.optInt("shipping_status") == 1) {
			return "affirm_received";
		}
		return o.optInt("shipping_status") == 2 && !commented(o) ? "comment_order" : "";
	}

	private static boolean commented(JSONObject o) {
		JSONArray goods = o.optJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			if (goods.optJSONObject(i).optInt("is_comments") == 0) {
				return false;
			}
		}
		return true;
	}

	private static String statusName(JSONObject o) {
		if (o.optInt("order_status") == 2) {
			return "已取消";
		}
		if (o.optInt("pay_status") == 0) {
			return "待付款";
		}
		return o.optInt("shipping_status") == 2 ? "已完成" : o.optInt("shipping_status") == 1 ? "已发货" : "待发货";
	}

	private static boolean ofType(JSONObject o, String type) {
		switch (type) {
		case "order_paynone":
			return o.optInt("order_status") != 2 && o.optInt("pay_status") == 0;
		case "order_handling":
			return o.optInt("order_status") != 2 && o.optInt("pay_status") != 0 && o.optInt("shipping_status") != 2;
		case "order_finish":
			return o.optInt("shipping_status") == 2;
		case "order_cancel":
			return o.optInt("order_status") == 2;
		default:
			return true;
		}
	}

	private static Object orderList(Request req) {
		List<JSONObject> rows = new ArrayList<>();
		String words = req.str("keywords", "");
		for (JSONObject o : state().where("orders", "user_id", req.str("user_id", ""))) {
			if (ofType(o, req.str("type", "")) && (words.isEmpty() || o.optJSONArray("goods").toString().contains(words) || o.optString("order_sn").contains(words))) {
				rows.add(0, o);
			}
		}
		int size = req.integer("size", 10);
		int page = req.integer("page", 1);
		JSONArray list = new JSONArray();
		for (JSONObject o : Json.page(rows, page, size)) {
			JSONArray goods = o.optJSONArray("goods");
			list.put(Json.of("order_id", o.optString("order_id"), "order_sn", o.optString("order_sn"), "user_id", o.optString("user_id"),
					"goods_thumb", goods.length() > 0 ? goods.optJSONObject(0).optString("goods_thumb") : "", "order_status", o.optInt("order_status"),
					"shipping_status", o.optInt("shipping_status"), "pay_status", o.optInt("pay_status"), "status_name", statusName(o),
					"add_time", o.optString("add_time"), "formated_add_time", AccountRoutes.formatSeconds(o.optString("add_time")),
					"order_amount", money(o.optDouble("order_amount")), "formated_order_amount", formatted(o.optDouble("order_amount")),
					"action_btn", actionButton(o), "pay_id", o.optString("pay_id"), "total_fee", money(o.optDouble("goods_amount") + o.optDouble("shipping_fee")),
					"formated_total_fee", formatted(o.optDouble("goods_amount") + o.optDouble("shipping_fee")), "comment_status", commented(o) ? 1 : 0));
		}
		return Json.shop(Json.of("list", list, "total", pageInfo(rows.size(), page, size)));
	}

	private static JSONArray orderGoods(JSONObject o) {
		return Json.array(toList(o.optJSONArray("goods")));
	}

	private static List<JSONObject> toList(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	/** The order detail (parseOrderDetail reads every key; the two "fotmated_" keys are spelt as it reads them). */
	private static JSONObject orderDetail(JSONObject o) {
		JSONObject a = o.optJSONObject("address");
		double total = o.optDouble("goods_amount") + o.optDouble("shipping_fee");
		Object[] pairs = { "order_id", o.optString("order_id"), "order_sn", o.optString("order_sn"), "user_id", o.optString("user_id"),
				"order_status", o.optInt("order_status"), "shipping_status", o.optInt("shipping_status"), "pay_status", o.optInt("pay_status"),
				"consignee", a.optString("consignee"), "province", a.optInt("province"), "city", a.optInt("city"), "district", a.optInt("district"),
				"address", a.optString("address"), "zipcode", a.optString("zipcode"), "tel", a.optString("tel"), "mobile", a.optString("mobile"),
				"email", a.optString("email"), "postscript", o.optString("postscript"), "shipping_id", o.optString("shipping_id"),
				"shipping_name", o.optString("shipping_name"), "pay_id", o.optString("pay_id"), "pay_name", o.optString("pay_name"),
				"inv_payee", o.optString("inv_payee"), "inv_content", o.optString("inv_content"), "goods_amount", money(o.optDouble("goods_amount")),
				"shipping_fee", money(o.optDouble("shipping_fee")), "insure_fee", "0.00", "pay_fee", "0.00", "money_paid", "0.00",
				"surplus", money(o.optDouble("surplus")), "integral", String.valueOf(o.optInt("integral")), "integral_money", money(o.optDouble("integral_money")),
				"bonus", money(o.optDouble("bonus")), "order_amount", money(o.optDouble("order_amount")), "add_time", o.optString("add_time"),
				"confirm_time", "0", "pay_time", "0", "shipping_time", "0", "bonus_id", o.optString("bonus_id"), "invoice_no", "",
				"extension_code", "", "extension_id", "0", "to_buyer", "", "pay_note", "", "inv_type", o.optString("inv_type"), "tax", "0.00",
				"parent_id", "0", "discount", "0.00", "total_fee", money(total), "formated_goods_amount", formatted(o.optDouble("goods_amount")),
				"formated_discount", formatted(0), "formated_tax", formatted(0), "formated_shipping_fee", formatted(o.optDouble("shipping_fee")),
				"formated_insure_fee", formatted(0), "formated_pay_fee", formatted(0), "formated_total_fee", formatted(total),
				"formated_money_paid", formatted(0), "formated_bonus", formatted(o.optDouble("bonus")), "formated_integral_money", formatted(o.optDouble("integral_money")),
				"formated_surplus", formatted(o.optDouble("surplus")), "formated_order_amount", formatted(o.optDouble("order_amount")),
				"formated_add_time", AccountRoutes.formatSeconds(o.optString("add_time")), "formated_confirm_time", "", "fotmated_pay_time", "",
				"fotmated_shipping_time", "", "action_btn", actionButton(o), "status_name", statusName(o), "list", orderGoods(o),
				"comment_status", commented(o) ? 1 : 0 };
		return Json.of(pairs);
	}

	/** order_pay: the payment parameters for the chosen way; nothing is paid here, the order stays unpaid. */
	private static Object orderPay(Request req) {
		JSONObject o = order(req);
		if (o == null) {
			return Json.shopError(529);
		}
		if (o.optInt("order_status") == 2) {
			return Json.shopError(530);
		}
		String code = req.str("pay_code", o.optString("pay_code"));
		String amount = money(o.optDouble("order_amount"));
		String subject = "order " + o.optString("order_sn");
		JSONObject content = Json.of("pay_code", code, "out_trade_no", o.optString("order_sn"), "total_fee", amount, "body", subject,
				"notify_url", "http://shop.example/respond.php?code=" + code, "sign", Integer.toHexString((o.optString("order_sn") + amount).hashCode()));
		if ("alipay_mobile".equals(code)) {
			Json.put(content, "subject", subject);
			Json.put(content, "content", subject);
		} else {
			long now = System.currentTimeMillis() / 1000;
			for (Object[] kv : new Object[][] { { "attach", o.optString("order_id") }, { "goods_tag", "" }, { "appid", "YOUR_WX_APP_ID" },
					{ "noncestr", Long.toHexString(now * 31 + o.optInt("order_id")) }, { "package", "Sign=WXPay" }, { "partnerid", "YOUR_PARTNER_ID" },
					{ "prepayid", "prepay" + o.optString("order_sn") }, { "timestamp", String.valueOf(now) } }) {
				Json.put(content, (String) kv[0], kv[1]);
			}
		}
		return Json.of("error", "0", "content", content);
	}

	private static JSONObject address(Request req) {
		JSONObject a = state().find("addresses", "address_id", req.str("address_id", ""));
		return a != null && a.optString("user_id").equals(req.str("user_id", "")) ? a : null;
	}

	private static Object saveAddress(Request req, JSONObject a) {
		String userId = req.str("user_id", "");
		JSONObject user = AccountRoutes.user(userId);
		if (user == null) {
			return Json.shopError(411);
		}
		if (req.str("consignee", "").isEmpty() || req.str("address", "").isEmpty() || req.str("mobile", "").isEmpty()) {
			return Json.shopError(1003);
		}
		if (a == null) {
			if (state().where("addresses", "user_id", userId).size() >= 5) {
				return Json.shopError(524);
			}
			a = state().insert("addresses", Json.of("address_id", state().nextId("addresses"), "user_id", Integer.parseInt(userId.matches("\\d+") ? userId : "0")));
			if (user.optString("address_id", "0").equals("0")) {
				Json.put(user, "address_id", a.optString("address_id"));
			}
		}
		for (String key : new String[] { "consignee", "email", "address", "zipcode", "tel", "mobile" }) {
			Json.put(a, key, req.str(key, a.optString(key, "")));
		}
		for (String key : new String[] { "province", "city", "district" }) {
			Json.put(a, key, req.integer(key, a.optInt(key, 0)));
		}
		return Json.shop(Json.of("address_id", a.optInt("address_id")));
	}

	/** The shop home page: ads (paged), banners and the category tree. */
	private static Object homeInfo(Request req) {
		List<JSONObject> ads = state().where("ads", "place", "shop");
		int size = req.integer("size", 10);
		JSONArray banners = new JSONArray();
		for (JSONObject b : state().where("ads", "place", "shop_banner")) {
			banners.put(Json.of("pic", b.optString("ad_pic"), "url", b.optString("ad_link")));
		}
		return Json.of("errorcode", 0, "content", Json.of("list", Json.array(Json.page(ads, req.integer("page", 1), size)),
				"total", Json.of("totalPage", Json.pages(ads.size(), size))), "adinfo", banners,
				"Category", Json.of("error", "0", "content", categoryTree("0"), "icon_more", state().seed.optString("icon_more")));
	}

	private static JSONObject categoryTree(String parent) {
		JSONObject tree = new JSONObject();
		for (JSONObject c : state().where("categories", "parent_id", parent)) {
			Json.put(tree, c.optString("id"), Json.of("id", c.optInt("id"), "name", c.optString("name"), "sort_order", c.optInt("sort_order"),
					"url", "http://shop.example/category.php?id=" + c.optString("id"), "cat_ico", c.optString("cat_ico"), "cat_id", categoryTree(c.optString("id"))));
		}
		return tree;
	}
}
