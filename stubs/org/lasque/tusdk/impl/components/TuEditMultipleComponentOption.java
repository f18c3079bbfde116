/*
 * Stand-in for the photo editing SDK's component options (no served package).
 */
package org.lasque.tusdk.impl.components;

public class TuEditMultipleComponentOption {
	private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();

	public TuEditMultipleOption editMultipleOption() {
		return editMultipleOption;
	}
}
