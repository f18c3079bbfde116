package ideal.pet.model;

import java.io.Serializable;

/**
 * A question put to a vet, with the vet's answer: one entry of the treatment history.
 */
public class PetRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String userId = "";
	public String doctor = "";
	public int vaccinated;
	public int sex;
	public String age = "";
	public String weight = "";
	public String blood = "";
	public String pastHistory = "";
	public String content = "";
	public String picName = "";
	public int picCount;
	public int status;
	public String result = "";
	public String dateTime = "";
	public String answerTime = "";
	public String nick = "";
	public String avatarSmall = "";
	public String category = "";
}
