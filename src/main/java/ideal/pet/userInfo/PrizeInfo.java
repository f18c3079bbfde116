package ideal.pet.userInfo;

/**
 * The points each task gives, from the "prize" object of task.php (4903): the daily tasks, the
 * comment and praise steps with their daily maximum, the newbie tasks and the essence post.
 */
public class PrizeInfo {
	public String	signin;
	public String	share;
	public String	maxCommentCount;
	public String	stepComment;
	public String	maxPraiseCount;
	public String	stepPraise;
	public String	firstUpdateAvatar;
	public String	firstUpdateNick;
	public String	firstPointPraise;
	public String	firstSendPetcircle;
	public String	firstInquiry;
	public String	firstShopping;
	public String	winEssencePost;
}
