package ideal.pet.shopping.model;

import java.io.Serializable;

/**
 * A buyer's comment on a goods item, with the shop's reply.
 */
public class Comment implements Serializable {
	public String id;
	public String email;
	public String userName;
	public String content;
	public String rank;
	public String time;
	public String reply;
	public String reAddTime;
	public String reEmail;
	public String reUsername;
}
