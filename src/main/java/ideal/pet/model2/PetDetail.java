/*
 * Plain holder for one pet's attributes: age, level and rank are ints that default to 0, and
 * breed, color, size, notes and status are strings that default to empty. Each field has a getter
 * and a setter with no checks, and an owner BlogItem can be attached.
 */
package ideal.pet.model2;

public class PetDetail {
    /**
     * Null until setOwner is called, because no constructor sets it, so getOwner can return null.
     */
    private BlogItem owner;

    private int age = 0;
    private String breed = "";
    private String color = "";
    private String size = "";
    private String notes = "";
    private String status = "";
    private int level = 0;
    private int rank = 0;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setOwner(BlogItem owner) {
        this.owner = owner;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBreed() {
        return breed;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getColor() {
        return color;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSize() {
        return size;
    }

    public String getNotes() {
        return notes;
    }

    public String getStatus() {
        return status;
    }

    public BlogItem getOwner() {
        return owner;
    }

}
