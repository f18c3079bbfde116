/*
 * Serializable community question carrying its author, pet and picture data, as read by the list
 * adapter. toPetInfo copies the pet and owner fields into a new PetInfo, and toString gives a
 * one-line dump of selected fields.
 */
package ideal.pet.community.model;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String userId;
    // 头像小图
    public String avatarSmall;
    public String title;
    public String type;
    public String name;
    public int viewNum = 0;
    public int answerNum = 0;
    /**
     * The list adapter treats best, hot and top as on only when they equal 1.
     */
    public int best = 0;
    public int hot = 0;
    public int top = 0;
    public String time;
    public String city;
    public String province;
    public String petId;
    public String petAvatar;
    public String breed;
    public String species;
    public String petName;
    public String petColor;
    public String petHealth;
    public String petBirthday;
    public String petWeight;
    public int petSex;
    public String info;

    public String contact;
    public String location;

    // 发问时选择的图片张数
    public int picCount = 0;
    public String picUrl = "";

    /**
     * Fields are copied one by one, and those not named here stay at PetInfo's defaults. Species
     * uses the text codes dog, cat and other, unlike the "0" and "1" codes read by
     * PetInfo.getSpeciesBreed. Any other value falls back to the question's type field.
     */
    public PetInfo toPetInfo() {
        PetInfo petInfo = new PetInfo();
        petInfo.name = petName;
        petInfo.petColor = petColor;
        petInfo.birthday = petBirthday;
        petInfo.weight = petWeight;
        petInfo.breed = breed;
        petInfo.info = info;
        petInfo.sex = petSex;
        petInfo.avatarSmall = avatarSmall;
        petInfo.userId = userId;
        petInfo.ownerName = name;
        petInfo.petHealth = petHealth;
        if ("dog".equals(species)) {
            petInfo.species = "狗狗";
        } else if ("cat".equals(species)) {
            petInfo.species = "猫咪";
        } else if ("other".equals(species)) {
            petInfo.species = "其它小宠";
        } else {
            petInfo.species = type;
        }

        return petInfo;
    }

    @Override
    public String toString() {
        // Uses snake_case labels under the prefix HelpData and includes only some of the fields.
        return "HelpData{" + "id='" + id + '\'' + ", user_id='" + userId + '\'' + ", avatarsmall='"
                + avatarSmall + '\'' + ", title='" + title + '\'' + ", type='" + type + '\'' + ", name='" + name
                + '\'' + ", view_num=" + viewNum + ", answer_num=" + answerNum + ", time='" + time
                + '\'' + ", info='" + info + '\'' + ", pic_url='" + picUrl + '\'' + ", pic_num=" + picCount + '}';
    }
}
