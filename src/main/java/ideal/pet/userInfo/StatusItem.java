/*
 * Serializable holder pairing a title with a status, a position and a kind; kind starts as
 * TYPE_ONE, but the one constructor overwrites all four fields with the values it is given.
 */
package ideal.pet.userInfo;

import java.io.Serializable;

public class StatusItem implements Serializable {
	private static final long	serialVersionUID	= 1L;
	public static int	TYPE_ONE	= 1;
	public static int	TYPE_TWO	= 2;
	public static int	TYPE_THREE	= 3;

	public String				title				= "";
	public int					status				= 0;
	public int					position			= 0;
	public int					kind				= TYPE_ONE;

	public StatusItem(final int status, final String title, final int position,
			final int kind) {
		this.status = status;
		this.title = title;
		this.position = position;
		this.kind = kind;
	}

}
