package ideal.pet.model2;

/**
 * One line of a points ranking.
 */
public class PointsItem {
	public String userId = "";
	public String nickname = "";
	public String points = "";
	public String avatar = "";
}
