/*
 * Stand-in for the photo editing SDK's editor options (no served package): where the edited
 * picture is saved and whether the input temp file is removed.
 */
package org.lasque.tusdk.impl.components;

public class TuEditMultipleOption {
	boolean saveToAlbum;
	String saveToAlbumName;
	boolean autoRemoveTemp;

	public void setSaveToAlbum(boolean saveToAlbum) {
		this.saveToAlbum = saveToAlbum;
	}

	public void setSaveToAlbumName(String name) {
		this.saveToAlbumName = name;
	}

	public void setAutoRemoveTemp(boolean autoRemoveTemp) {
		this.autoRemoveTemp = autoRemoveTemp;
	}
}
