/*
 * Holds checkout state: the chosen ids as public ints, plus nested address, settings, amounts and
 * account objects. The option and goods lists are private; the add methods fill them and the
 * getters hand them back. The inner classes are non-static, so each instance needs an enclosing
 * OrderInfo, and serialising one also serialises that OrderInfo.
 */
package com.welvaNex.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order being checked out, as the flow/checkout and flow/change_* replies describe it, with the
 * shipping, payment and coupon options the buyer may pick and the goods it holds.
 */
public class OrderInfo implements Serializable {

	/**
	 * These ids default to 0 when a reply leaves them unset.
	 */
	public int bonusId;
	public int cardId;
	public Address address;
	public String extensionCode;
	public int pointsUsed;
	public String invContent;
	public String invPayee;
	public String invType;
	public int needInv;
	public OrderSetting setting;
	public int packId;
	public int paymentId;
	public String sellOutMessage;
	public int sellOutStatus;
	public int shippingId;
	/**
	 * surplusUsed is a String, while pointsUsed is an int.
	 */
	public String surplusUsed;
	public OrderAmounts amounts;
	public UserAccount userAccount;

	/**
	 * The lists start empty and the shown code never replaces them, so the getters do not return
	 * null. Additions keep their order and allow duplicates.
	 */
	private ArrayList<ShippingOption> shippingOptions = new ArrayList<ShippingOption>();
	private ArrayList<PaymentOption> paymentOptions = new ArrayList<PaymentOption>();
	private ArrayList<BonusOption> bonusOptions = new ArrayList<BonusOption>();
	private ArrayList<CartGoods> goods = new ArrayList<CartGoods>();

	public void addShipping(ShippingOption shipping) {
		shippingOptions.add(shipping);
	}

	public void addPayment(PaymentOption payment) {
		paymentOptions.add(payment);
	}

	public void addBonus(BonusOption bonus) {
		bonusOptions.add(bonus);
	}

	public void addCartGoods(CartGoods cartGoods) {
		goods.add(cartGoods);
	}

	/**
	 * Each getter returns the live list rather than a copy, so a caller's change alters this
	 * order's options.
	 */
	public ArrayList<ShippingOption> getShippingOptions() {
		return shippingOptions;
	}

	public ArrayList<PaymentOption> getPaymentOptions() {
		return paymentOptions;
	}

	public ArrayList<BonusOption> getBonusOptions() {
		return bonusOptions;
	}

	public ArrayList<CartGoods> getGoods() {
		return goods;
	}

	/**
	 * Being an inner class, it is created from an order, as order.new ShippingOption().
	 */
	public class ShippingOption implements Serializable {
		public String shippingCode;
		public int shippingId;
		public String shippingName;
	}

	public class PaymentOption implements Serializable {
		public String formatPayFee;
		public String isMobile;
		public String payCode;
		public String payFee;
		public int payId;
		public String payName;
	}

	public class BonusOption implements Serializable {
		public int bonusId;
		public String bonusMoneyFormated;
		public String typeId;
		public String typeMoney;
		public String typeName;
	}

	public class UserAccount implements Serializable {
		public String formatedUserMoney;
		public String payPoints;
		public String userMoney;
	}

	public class OrderSetting implements Serializable {
		public int allowCanInvoice;
		public int allowUseBonus;
		public int allowUseIntegral;
		public int allowUseSurplus;
		public int orderMaxIntegral;
	}

	public class OrderAmounts implements Serializable {
		/**
		 * amount is the only double among the amounts; the rest, including the formatted values,
		 * are strings.
		 */
		public double amount;
		public String amountFormated;
		public String bonus;
		public String bonusFormated;
		public String cardFee;
		public String cardFeeFormated;
		public String codFee;
		public String discount;
		public String discountFormated;
		public String giftAmount;
		public String goodsPrice;
		public String goodsPriceFormated;
		public String integral;
		public String integralFormated;
		public String integralMoney;
		public String marketPrice;
		public String marketPriceFormated;
		public String packFee;
		public String packFeeFormated;
		public String payFee;
		public String realGoodsCount;
		public String saveRate;
		public String saving;
		public String savingFormated;
		public String shippingFee;
		public String shippingFeeFormated;
		public String shippingInsure;
		public String shippingInsureFormated;
		public String surplus;
		public String surplusFormated;
		public String tax;
		public String taxFormated;
	}
}
