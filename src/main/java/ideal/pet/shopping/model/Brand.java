package ideal.pet.shopping.model;

import java.io.Serializable;

/**
 * A goods brand, as the shop's brand lists give it.
 */
public class Brand implements Serializable {
	public String id;
	public String name;
	public String brandLogo;
	public String brandDesc;
	public String goodsNum;
	public String tag;
	public String url;
}
