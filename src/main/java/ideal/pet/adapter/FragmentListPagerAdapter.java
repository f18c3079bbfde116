/*
 * Feeds a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter. getCount and
 * getItem read straight from the list given to the constructor.
 */
package ideal.pet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager特制适配器
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/** 
	 * Description:非空构造器
	 */
	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The caller's list itself is kept, which replaces the empty list from the field
		// initializer.
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
