package ideal.pet.discovery.ui.send;

/**
 * A folder of pictures on the device: its name, how many pictures it holds and the first one,
 * shown as its cover.
 */
public class ImageFolder {
	private String folderName;
	private int imageCount;
	private String firstImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}
}
