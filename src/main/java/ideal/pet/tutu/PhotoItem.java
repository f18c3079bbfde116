/*
 * One strip entry: either a photo's file path, or, with isAddButton set, the tile that opens the
 * picker.
 */
package ideal.pet.tutu;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean selected;
    public boolean isAddButton;

    public String path;

    public PhotoItem(){
        selected=false;
        isAddButton=false;
    }
}
