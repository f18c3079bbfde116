package ideal.pet.data;

/**
 * The state of the user's latest consult: status 1 means a doctor is on it.
 */
public class DoctorInfo {
	public int status;
}
