package ideal.pet.adapter;

/**
 * Told by DoctorPagerAdapter when its first page has been built.
 */
public interface PageChangeListener {
	void onFirstPage(int index);
}
