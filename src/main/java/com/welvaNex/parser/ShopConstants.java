/*
 * Maps numeric codes from the shop to Chinese display text and holds shared key strings. The three
 * lookup tables are public HashMaps filled once during class initialization. Callers read them
 * with get and receive null for any code not listed. Nothing here is final, so any caller can
 * reassign or alter these values for all readers.
 */
package com.welvaNex.parser;

import java.util.HashMap;

public class ShopConstants {

	/**
	 * Not final, so readers get whatever value was last assigned here.
	 */
	public static String tokenPrefName = "WelvaNexToken";
	public static String userIdPrefName = "WelvaNexUserId";
	public static String accountKey = "Account";
	public static String userInfoPrefName = "WelvaNexUserInfo";
	public static String userInfoDetailPrefName = "WelvaNexUserInfoDetail";
	public static String infoPrefName = "WelvaNexInfo";
	/**
	 * Order status code to label, e.g. 0 unconfirmed, 1 confirmed, 2 cancelled, 5 split; only
	 * codes 0 through 6 are defined.
	 */
	public static HashMap<Integer, String> orderStatusNames = new HashMap<Integer, String>();
	/**
	 * Starts null and is filled by the static block below. Static initializers run in source
	 * order, so moving that block above these declarations would let these null assignments
	 * discard the filled maps.
	 */
	public static HashMap<Integer, String> deliveryStatusNames = null;
	public static HashMap<Integer, String>  errorMessages = null;
			
	 static { 
		 orderStatusNames.put(0, "未确认");
		 orderStatusNames.put(1, "已确认");
		 orderStatusNames.put(2, "已取消");
		 orderStatusNames.put(3, "无效");
		 orderStatusNames.put(4, "退货");
		 orderStatusNames.put(5, "已分单");
		 orderStatusNames.put(6, "部分分单");
		 
		 // Delivery status labels; codes 4 and 6 share the same text (shipped, partial items), so
		 // a label cannot be mapped back to a single code.
		 deliveryStatusNames = new HashMap<Integer, String>();
		 deliveryStatusNames.put(0, "待发货");
		 deliveryStatusNames.put(1, "已发货");
		 deliveryStatusNames.put(2, "交易完成");
		 deliveryStatusNames.put(3, "配货中");
		 deliveryStatusNames.put(4, "已发货(部分商品)");
		 deliveryStatusNames.put(5, "商品出库");
		 deliveryStatusNames.put(6, "已发货(部分商品)");
		 
		 // Server error code to message, grouped loosely: 4xx for cart and checkout, 5xx for
		 // account, address, order and favorites, 999 for a generic retry message, and 1001 and up
		 // for request checks, binding, invites and new-user rewards. Codes such as 417, 418 and
		 // 520 to 523 have no entry, so get returns null for them.
		 errorMessages = new HashMap<Integer, String>();
		 
		 errorMessages.put(401, "商品不存在");
		 errorMessages.put(402, "购物车中没有基本件");
		 errorMessages.put(403, "商品已下架");
		 errorMessages.put(404, "商品不允许单独销售");
		 errorMessages.put(405, "商品库存不足");
		 errorMessages.put(406, "token不能为空");
		 errorMessages.put(407, "购物车商品不存在");
		 errorMessages.put(408, "商品信息不存在");
		 errorMessages.put(409, "商品库存不足");
		 
		 errorMessages.put(410, "清空购物车失败");
		 errorMessages.put(411, "用户尚未登录");
		 errorMessages.put(412, "购物车中没有商品或没有可结算商品");
		 errorMessages.put(413, "会员还没有填写收货信息");		 
		 errorMessages.put(414, "没有选择配送方式");
		 errorMessages.put(415, "没有选择支付方式");		 
		 errorMessages.put(416, "会员余额不足");
		 errorMessages.put(416, "会员余额不足");
		 errorMessages.put(419, "优惠券错误或不存在");
		 errorMessages.put(420, "优惠券已过期");
		 errorMessages.put(421, "订单未达到最低限购金额");
		 
		 errorMessages.put(422, "配送方式不存在");
		 errorMessages.put(423, "支付方式不存在");
		 errorMessages.put(424, "订单提交失败");
		 
		 // 501 repeats the text of 406 (token must not be empty), and 409 repeats 405, so a
		 // message alone does not identify its code.
		 errorMessages.put(501, "token不能为空");
		 errorMessages.put(502, "用户名不能为空");
		 errorMessages.put(503, "密码不能为空");
		 errorMessages.put(504, "会员不存在");
		 errorMessages.put(505, "密码错误");
		 errorMessages.put(506, "Email不能为空");
		 errorMessages.put(507, "手机号码不能为空");
		 errorMessages.put(508, "用户名不能少于3位字符");
		 errorMessages.put(509, "密码不能少于6位字符");
		 errorMessages.put(510, "Email格式不正确");
		 errorMessages.put(511, "手机号码格式不正确");
		 errorMessages.put(512, "用户名已存在");
		 errorMessages.put(513, "Email已存在");
		 errorMessages.put(514, "手机号码已存在");
		 errorMessages.put(515, "会员注册失败");
		 errorMessages.put(516, "系统关闭会员注册");
		 errorMessages.put(517, "用户不存在");
		 errorMessages.put(518, "验证码错误");
		 errorMessages.put(519, "重置密码失败");
		 		 
		 errorMessages.put(524, "一个会员最多可以添加5个收货地址");
		 errorMessages.put(525, "增加收货地址失败");
		 
		 errorMessages.put(526, "删除收货地址失败");
		 errorMessages.put(527, "收货地址不存在");
		 errorMessages.put(528, "设置默认收货地址失败");
		 
		 errorMessages.put(529, "订单不存在");
		 errorMessages.put(530, "订单取消失败");
		 errorMessages.put(531, "订单确认收货失败");
		 errorMessages.put(532, "添加优惠券失败");		 		 
		 errorMessages.put(534, "您已经收藏过该商品了");
		 errorMessages.put(535, "收藏商品失败");
		 errorMessages.put(536, "取消收藏商品失败");		 
		 errorMessages.put(999, "操作失败,请重试");
		 
		 errorMessages.put(1001, "appid为空或错误");
		 errorMessages.put(1002, "数据检验失败");
		 errorMessages.put(1003, "缺少必要参数");
		 errorMessages.put(1004, "接口模块不存在");
		 errorMessages.put(1005, "接口不存在");
		 errorMessages.put(1006, "openid不能为空");
		 errorMessages.put(1007, "unionid不能为空");
		 errorMessages.put(1008, "绑定失败");
		 errorMessages.put(1009, "该微信已绑定其他账号");
		 errorMessages.put(1010, "不能填写本人的邀请码");
		 errorMessages.put(1011, "邀请码不存在");		 		 
		 errorMessages.put(1120, "商品id不能为空");
		 errorMessages.put(1121, "该福利为新用户专享，您已不是新用户，更多福利请留意星桥官方消息");
		 errorMessages.put(1122, "你未完成更新昵称任务，请先完成任务");		 		 
		 errorMessages.put(1123, "您未完成更新头像任务，请先完成任务");
		 errorMessages.put(1124, "您未完成绑定微信任务，请先完成任务");
		 errorMessages.put(1125, "您未完成新手任务，请先完成任务");
		 errorMessages.put(1127, "您已经领取过了，不可以重复领取");
		 
		 errorMessages.put(1128, "发生未知错误，请稍后重试");
		 errorMessages.put(1129, "活动不存在，可能已经被关闭，请联系客服");
		 errorMessages.put(1130, "该商品不在新用户兑换的范围，不允许操作");
		 errorMessages.put(1131, "该商品已被抢光");
		 errorMessages.put(1132, "您未完成分享到朋友圈任务，请先完成任务");
		 errorMessages.put(1133, "该设备已经领取过了，同一设备只能领取一次");
		 
	 }
	 
}
