/*
 * Plain public fields: title, subtitle and imageUrl start null, while note and extra start empty.
 */
package ideal.pet.model2;

public class Record {
    public String title;
    public String subtitle;
    public String imageUrl;
    public String note = "";
    public String extra = "";
}
