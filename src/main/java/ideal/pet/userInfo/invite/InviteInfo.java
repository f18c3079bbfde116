package ideal.pet.userInfo.invite;

/**
 * The invite page's content (4909): whether inviting is open, its text and picture, the user's
 * code and what sharing the invite sends.
 */
public class InviteInfo {
    public int isOpen;
    public String desc;
    public String descImage;
    public String inviteCode;
    public String shareTitle;
    public String shareDesc;
    public String shareThumb;
    public String shareUrl;
}
