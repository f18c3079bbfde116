/*
 * Holds one question sent to a vet, and its answer, as plain public fields. Every String starts
 * empty rather than null, and each int starts at 0.
 */
package ideal.pet.model;

import java.io.Serializable;

/**
 * The question just sent to a vet, as the server stored it.
 */
public class TreatmentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String questionId = "";
	public String userId = "";
	public String doctor = "";
	public int vaccinated;
	public int sex;
	public String age = "";
	public String weight = "";
	public String bloodType = "";
	public String pastTreatment = "";
	public String detail = "";
	public String imageName = "";
	public int imageCount;
	public int status;
	public String answer = "";
	public String time = "";
	public String answerTime = "";
}
