package ideal.pet.shopping;

import com.welvaNex.ShopApi;

/**
 * A Runnable that holds one comment's goods id, token, nickname, rank and text. When run, it sends
 * them in a single ShopApi.addComment call.
 */
class SubmitCommentTask implements Runnable {
	
	String goodsId;
	String token;
	String nickname;
	int rank;
	String content;
	OrderGoodsAdapter owner;
	
	SubmitCommentTask(OrderGoodsAdapter owner, String id, String token, String nickname, int commentRank, String commnetContent) {
		this.owner = owner;
		this.goodsId = id;
		this.token = token;
		this.nickname = nickname;
		this.rank = commentRank;
		this.content = commnetContent;
	}

	@Override
	public void run() {
		// The result of addComment is not used here.
		ShopApi.getInstance().addComment(this.goodsId, this.token, this.nickname, this.rank, this.content);
	}

}
