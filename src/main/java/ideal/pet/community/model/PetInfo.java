/*
 * Serializable profile of a pet and its owner, with counters that start at zero and a picture list
 * that starts empty. getSpeciesBreed builds a display label from the species code and the breed.
 */
package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PetInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String petId;
    public String userId;
    public String avatarSmall;
    public String avatar;
    public String name;
    public String petColor;
    public String birthday;
    public String weight;
    public String breed;
    public String species;
    public String petHealth;
    public int sex;
    public int kind;
    public int isJueyu;
    public int isQuchong;
    public int isZhengjian;
    public String introduction;
    public String signToken;

    public int viewNum = 0;
    public int answerNum = 0;
    public int collectNum = 0;
    public String info;
    public String ownerName;
    public String contact;
    public String location;

    public ArrayList<String> pics = new ArrayList<String>();

    /**
     * Species "0" and "1" map to fixed labels, and any other value maps to an empty label, so the
     * result then starts with the separator. The breed is appended after the separator as it
     * stands.
     */
    public String getSpeciesBreed() {
        StringBuffer sb = new StringBuffer();
        String type;
        if ("0".equals(species)) {
            type = "狗狗";
        } else if ("1".equals(species)) {
            type = "猫咪";
        } else {
            type = "";
        }

        return sb.append(type).append("、").append(breed).toString();
    }
}
