/*
 * Turns JSON response strings into order, payment and cart models. parseOrder is the main entry:
 * it checks the "error" field, then fills an OrderInfo from "content", handing each nested object
 * or array element to a helper as its JSON text. The helpers build inner-class instances bound to
 * that OrderInfo and return null when their input fails to parse. parsePaymentInfo and
 * parseCartGoods also work on their own.
 */
package com.welvaNex.parser;

import android.text.TextUtils;

import com.welvaNex.model2.Address;
import com.welvaNex.model2.CartGoods;
import com.welvaNex.model2.OrderInfo;
import com.welvaNex.model2.PayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderJsonParser {

	/**
	 * 解析订单信息
	 *
	 */
	public static OrderInfo parseOrder(String jsonString, OrderInfo order) {
		OrderInfo orderInfo = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString)){
			// A passed-in order is filled in place and returned, so its earlier data stays where
			// the response does not overwrite it.
			if(order == null){
				orderInfo = new OrderInfo();
			}
			else{
				orderInfo = order;
			}
			try {
				JSONObject object = new JSONObject(jsonString);
				String error = object.getString("error");
				// Compared as text, so "error" must be a string or a number whose string form is
				// exactly "0".
				if(error.equals("0") == false){
					return null;
				}
				JSONObject contentObj = object.getJSONObject("content");
				JSONObject subObj = contentObj.getJSONObject("order");
				// Each getInt and getString here throws if the key is missing, which ends all
				// remaining parsing.
				orderInfo.shippingId = subObj.getInt("shipping_id");
				orderInfo.paymentId = subObj.getInt("pay_id");
				orderInfo.packId = subObj.getInt("pack_id");
				orderInfo.cardId = subObj.getInt("card_id");
				orderInfo.pointsUsed = subObj.getInt("integral");
				orderInfo.surplusUsed = subObj.getString("surplus");
				orderInfo.bonusId = subObj.getInt("bonus_id");
				orderInfo.needInv = subObj.getInt("need_inv");
				orderInfo.invType = subObj.getString("inv_type");
				orderInfo.invPayee = subObj.getString("inv_payee");
				orderInfo.invContent = subObj.getString("inv_content");
				orderInfo.extensionCode = subObj.getString("extension_code");
					
				if(contentObj.has("consignee"))
				{
					// getString gives the nested object's JSON text, which parseAddress parses
					// again; a bad consignee yields a null address rather than stopping the order.
					String addressString = contentObj.getString("consignee");
					orderInfo.address = parseAddress(addressString);
				}
				
				if(contentObj.has("user_info")){
					String accountString = contentObj.getString("user_info");
					orderInfo.userAccount = parseUserAccount(accountString, orderInfo);
				}
				
				if(contentObj.has("order_setting")){
					//订单设置
					String settingString = contentObj.getString("order_setting");
					orderInfo.setting = parseOrderSetting(settingString, orderInfo);
				}
			
				if(contentObj.has("shipping_list")){
					//配送方式
					JSONArray shippingArray = contentObj.getJSONArray("shipping_list");
					int count = shippingArray.length();
					// Elements that fail to parse come back null and are skipped, so the list may
					// be shorter than the array.
					for(int i = 0; i< count; i++){
						String shippingString = shippingArray.getString(i);
						OrderInfo.ShippingOption shipping = parseShipping(shippingString, orderInfo);
						if(shipping != null){
							orderInfo.addShipping(shipping);
						}
					}	
				}
					
				if(contentObj.has("payment_list")){
					//支付方式
					JSONArray paymentArray = contentObj.getJSONArray("payment_list");
					int count = paymentArray.length();
					for(int i = 0; i< count; i++)
					{
						String paymentString = paymentArray.getString(i);
						OrderInfo.PaymentOption payment = parsePaymentOption(paymentString, orderInfo);
						// A payment option whose is_mobile is anything but "1", such as "0", is
						// dropped.
						if(payment != null && payment.isMobile.equals("1")){	//只保留is_mobile等于1的支付方式
							orderInfo.addPayment(payment);
						}
					}					
				}
				
				if(contentObj.has("bonus_list")){
					//红包列表
					JSONArray bonusArray = contentObj.getJSONArray("bonus_list");
					int count = bonusArray.length();
					for(int i = 0; i< count; i++){
						String bonusString = bonusArray.getString(i);
						OrderInfo.BonusOption bonus = parseBonus(bonusString, orderInfo);
						if(bonus != null){
							orderInfo.addBonus(bonus);
						}
					}	
				}

				if(contentObj.has("cart_goods")){
					//商品列表
					JSONArray goodsArray = contentObj.getJSONArray("cart_goods");
					int count = goodsArray.length();
					for(int i = 0; i< count; i++){
						String goodsString = goodsArray.getString(i);
						CartGoods goods = parseCartGoods(goodsString);
						if(goods != null){
							orderInfo.addCartGoods(goods);
						}
					}	
				}
				
				//订单总金额
				String totalString = contentObj.getString("total");
				orderInfo.amounts = parseOrderAmounts(totalString, orderInfo);
				
				// sellOutStatus and sellOutMessage stay unchanged when the response has no
				// sell_out.
				if(contentObj.has("sell_out")){
					JSONObject jsonObject = contentObj.getJSONObject("sell_out");
					orderInfo.sellOutStatus = jsonObject.getInt("status");
					orderInfo.sellOutMessage = jsonObject.getString("message");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderInfo;
	}

	/**
	 * Any missing or mistyped field makes the whole address null instead of a partly filled one.
	 */
	public static Address parseAddress(String jsonString){
		Address address = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			address = new Address();
			try {
				JSONObject object = new JSONObject(jsonString);	
				address.addressId = object.getInt("address_id");  	
				address.userId = object.getInt("user_id");  	
				address.consignee = object.getString("consignee");  	
				address.email = object.getString("email");  	
				address.province = object.getInt("province");  	
				address.city = object.getInt("city");  	
				address.district = object.getInt("district");  	
				address.address = object.getString("address");  	
				address.zipcode = object.getString("zipcode");  	
				address.tel = object.getString("tel");   	
				address.mobile = object.getString("mobile"); 
				
			} catch (JSONException e) {
				address = null;
				e.printStackTrace();
			}
		}
		return address;
	}

	/**
	 * Every field except amount is stored as received text; amount is read with getDouble, which
	 * also accepts a numeric string such as "12.50".
	 */
	private static OrderInfo.OrderAmounts parseOrderAmounts(String jsonString, OrderInfo orderInfo){
		OrderInfo.OrderAmounts amounts = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString)){
			// OrderAmounts is an inner class, so it is created through the orderInfo it belongs
			// to.
			amounts = orderInfo.new OrderAmounts();
			try {
				JSONObject object = new JSONObject(jsonString);
				amounts.realGoodsCount = object.getString("real_goods_count");
				amounts.giftAmount = object.getString("gift_amount");
				amounts.goodsPrice = object.getString("goods_price");
				amounts.marketPrice = object.getString("market_price");
				amounts.discount = object.getString("discount");
				amounts.packFee = object.getString("pack_fee");
				amounts.cardFee = object.getString("card_fee");
				amounts.shippingFee = object.getString("shipping_fee");  	
				amounts.shippingInsure = object.getString("shipping_insure");
				amounts.integralMoney = object.getString("integral_money");
				amounts.bonus = object.getString("bonus");
				amounts.surplus = object.getString("surplus");
				amounts.codFee = object.getString("cod_fee");
				amounts.payFee = object.getString("pay_fee");
				amounts.tax = object.getString("tax");
				amounts.saving = object.getString("saving");   //优惠金额
				amounts.saveRate = object.getString("save_rate"); 
				amounts.goodsPriceFormated = object.getString("goods_price_formated");
				amounts.marketPriceFormated = object.getString("market_price_formated");
				amounts.savingFormated = object.getString("saving_formated");   //优惠金额
				amounts.discountFormated = object.getString("discount_formated"); 
				amounts.taxFormated = object.getString("tax_formated"); 
				amounts.packFeeFormated = object.getString("pack_fee_formated"); 
				amounts.cardFeeFormated = object.getString("card_fee_formated"); 
				amounts.bonusFormated = object.getString("bonus_formated"); 
				amounts.shippingFeeFormated = object.getString("shipping_fee_formated");  	
				amounts.shippingInsureFormated = object.getString("shipping_insure_formated");
				amounts.amount = object.getDouble("amount");	//最终金额
				amounts.amountFormated = object.getString("amount_formated");
				amounts.surplusFormated = object.getString("surplus_formated");
				amounts.integral = object.getString("integral"); 
				amounts.integralFormated = object.getString("integral_formated"); 
			} catch (JSONException e) {
				amounts = null;
				e.printStackTrace();
			}
			
		}
		return amounts;
	}
	
	/**
	 * Returns null for empty input or when any of the five fields is missing.
	 */
	private static OrderInfo.BonusOption parseBonus(String jsonString, OrderInfo orderInfo){
		OrderInfo.BonusOption bonus = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString)){
			bonus = orderInfo.new BonusOption();
			try {
				JSONObject object = new JSONObject(jsonString);
				bonus.typeId = object.getString("type_id");
				bonus.typeName = object.getString("type_name");
				bonus.typeMoney = object.getString("type_money");
				bonus.bonusId = object.getInt("bonus_id");
				bonus.bonusMoneyFormated = object.getString("bonus_money_formated");	
			} catch (JSONException e) {
				bonus = null;
				e.printStackTrace();
			}
		}
		return bonus;
	}
	
	/**
	 * Returns null for empty input, a nonzero "error", or any missing field, with no partial
	 * result.
	 */
	public static PayInfo parsePaymentInfo(String jsonString){
		PayInfo payInfo = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString)){
			payInfo = new PayInfo();
			try {
				JSONObject object = new JSONObject(jsonString);
				String error = object.getString("error");
				if(error.equals("0") == false){
					return null;
				}
				JSONObject contentObj = object.getJSONObject("content");
				payInfo.payCode = contentObj.getString("pay_code");
				// Only the exact code "alipay_mobile" selects the AliPayParams fields; any other
				// pay_code is read as WeChatPayInfo, which then needs its own keys present.
				if(payInfo.payCode.equals("alipay_mobile")){
					PayInfo.AliPayParams aliPayParams = payInfo.new AliPayParams();
					aliPayParams.notifyUrl = contentObj.getString("notify_url");
					aliPayParams.subject = contentObj.getString("subject");
					aliPayParams.outTradeNo = contentObj.getString("out_trade_no");
					aliPayParams.totalFee = contentObj.getString("total_fee");
					aliPayParams.body = contentObj.getString("body");
					// orderInfo reads the "content" key nested inside the content object.
					aliPayParams.orderInfo = contentObj.getString("content");
					aliPayParams.sign = contentObj.getString("sign");
					payInfo.params = aliPayParams;
				}
				else{
					PayInfo.WeChatPayInfo weChatPayInfo = payInfo.new WeChatPayInfo();
					weChatPayInfo.body = contentObj.getString("body");
					weChatPayInfo.attach = contentObj.getString("attach");
					weChatPayInfo.outTradeNo = contentObj.getString("out_trade_no");
					weChatPayInfo.totalFee = contentObj.getString("total_fee");
					weChatPayInfo.goodsTag = contentObj.getString("goods_tag");
					weChatPayInfo.notifyUrl = contentObj.getString("notify_url");
					weChatPayInfo.sign = contentObj.getString("sign");
					weChatPayInfo.appId = contentObj.getString("appid");
					weChatPayInfo.nonceStr = contentObj.getString("noncestr");
					weChatPayInfo.packageValue = contentObj.getString("package");
					weChatPayInfo.partnerId = contentObj.getString("partnerid");
					weChatPayInfo.prepayId = contentObj.getString("prepayid");
					weChatPayInfo.timeStamp = contentObj.getString("timestamp");
					payInfo.params = weChatPayInfo;
				}
			} catch (JSONException e) {
				payInfo = null;
				e.printStackTrace();
			}
		}
		return payInfo;
	}
	
	/**
	 * A shipping option needs shipping_id as an int and both text fields, or the option is
	 * dropped.
	 */
	private static OrderInfo.ShippingOption parseShipping(String jsonString, OrderInfo orderInfo){
		OrderInfo.ShippingOption shipping = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			shipping = orderInfo.new ShippingOption();
			try {
				JSONObject object = new JSONObject(jsonString);	
				shipping.shippingId = object.getInt("shipping_id");  	
				shipping.shippingCode = object.getString("shipping_code");  	
				shipping.shippingName = object.getString("shipping_name");  	
			} catch (JSONException e) {
				shipping = null;
				e.printStackTrace();
			}
			
		}
		return shipping;
	}
	
	/**
	 * Amounts are kept as the received text, so callers must parse them to do arithmetic.
	 */
	private static OrderInfo.UserAccount parseUserAccount(String jsonString, OrderInfo orderInfo){
		OrderInfo.UserAccount account = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			account = orderInfo.new UserAccount();
			try {
				JSONObject object = new JSONObject(jsonString);	        	        	
				account.userMoney = object.getString("user_money");    
				account.payPoints = object.getString("pay_points"); 
				account.formatedUserMoney = object.getString("formated_user_money");  
			} catch (JSONException e) {
				account = null;
				e.printStackTrace();
			}
		}
		return account;
	}
	
	/**
	 * The five settings are read as ints; a missing one makes the whole setting null.
	 */
	private static OrderInfo.OrderSetting parseOrderSetting(String jsonString, OrderInfo orderInfo){
		OrderInfo.OrderSetting setting = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			setting = orderInfo.new OrderSetting();
			try {
				JSONObject object = new JSONObject(jsonString);
				setting.allowUseSurplus = object.getInt("allow_use_surplus");  	
				setting.allowUseIntegral = object.getInt("allow_use_integral");  	
				setting.orderMaxIntegral = object.getInt("order_max_integral");  	
				setting.allowUseBonus = object.getInt("allow_use_bonus");  	
				setting.allowCanInvoice = object.getInt("allow_can_invoice");  	
			} catch (JSONException e) {
				setting = null;
				e.printStackTrace();
			}
			
		}
		return setting;
	}
	
	/**
	 * isMobile is kept as text because parseOrder filters on the string "1".
	 */
	private static OrderInfo.PaymentOption parsePaymentOption(String jsonString,OrderInfo orderInfo){
		OrderInfo.PaymentOption payment = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			payment = orderInfo.new PaymentOption();
			try {
				JSONObject object = new JSONObject(jsonString);
				payment.payId = object.getInt("pay_id");  	
				payment.payCode = object.getString("pay_code");  	
				payment.payName = object.getString("pay_name");  	
				payment.payFee = object.getString("pay_fee");  	
				payment.isMobile = object.getString("is_mobile");  	
				payment.formatPayFee = object.getString("format_pay_fee");  	
			} catch (JSONException e) {
				payment = null;
				e.printStackTrace();
			}
			
		}
		return payment;
	}
	
	/**
	 * Returns null for empty input or any missing required field; optional fields keep their
	 * defaults when absent.
	 */
	public static CartGoods parseCartGoods(String jsonString){
		CartGoods goods = null;
		if(jsonString != null && !TextUtils.isEmpty(jsonString))
		{
			goods = new CartGoods();
			try {
				JSONObject object = new JSONObject(jsonString);
				goods.imageUrl  = object.getString("goods_thumb");  	
				goods.recId = object.getInt("rec_id");
				// user_id, is_shipping and is_comments are optional, so those fields keep their
				// defaults when absent.
				if(object.has("user_id")){
					goods.userId = object.getInt("user_id");  
				}
				goods.goodsId = object.getInt("goods_id");  	
				goods.name = object.getString("goods_name");  	
				goods.goodsSn = object.getString("goods_sn");  	
				goods.goodsNumber = object.getString("goods_number"); 
				goods.marketPrice = object.getString("market_price");  	
				goods.goodsPrice = object.getString("goods_price");  	
				goods.spec = object.getString("goods_attr");  	
				goods.isReal = object.getInt("is_real");  	
				goods.extensionCode = object.getString("extension_code");  	
				goods.parentId = object.getInt("parent_id");  	
				goods.isGift = object.getInt("is_gift");  	
				if(object.has("is_shipping")){
					goods.isShipping = object.getInt("is_shipping");  	
				}
				goods.subtotal = object.getString("subtotal"); 
				// Each formatted price tries the "formated_" key first and falls back to the
				// "fotmated_" spelling; if neither exists the field is not set.
				if(object.has("formated_market_price")){
					goods.formatedMarketPrice = object.getString("formated_market_price");  	
				}
				else if(object.has("fotmated_market_price")){
					goods.formatedMarketPrice = object.getString("fotmated_market_price"); 
				}
				if(object.has("formated_goods_price")){
					goods.formatedGoodsPrice = object.getString("formated_goods_price");  	
				}
				else if(object.has("fotmated_goods_price")){
					goods.formatedGoodsPrice = object.getString("fotmated_goods_price"); 
				}
				if(object.has("formated_subtotal")){
					goods.formatedSubtotal = object.getString("formated_subtotal");  	
				}
				else if(object.has("fotmated_subtotal")){
					goods.formatedSubtotal = object.getString("fotmated_subtotal"); 
				}
				if(object.has("is_comments")){
					goods.commented = object.getInt("is_comments");  	
				}
				
			} catch (JSONException e) {
				goods = null;
				e.printStackTrace();
			}
			
		}
		return goods;
	}
	
}
