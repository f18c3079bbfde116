/*
 * An EditText that adds no behaviour; its three constructors hand their arguments to the matching
 * EditText constructors, from code or from layouts.
 */
package ideal.pet.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The filter box of the contact list.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
