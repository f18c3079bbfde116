/*
 * Pager adapter whose page count is the size of the popup's ad list. Each page is built from the
 * popup's shared fields: instantiateItem builds a content frame, stores it in pageViews under its
 * position and adds it to the container. It then fills the logo, page data, slogan, item and image
 * before wiring a click listener. destroyItem removes the view stored for that position.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class AdPagerAdapter extends PagerAdapter {
	final AdPopupView owner;
    public AdPagerAdapter(AdPopupView adPopupView) { this.owner = adPopupView; }

	@Override
	public void destroyItem(ViewGroup container, int position,
            Object object) {
        container.removeView(owner.pageViews.get(position));
    }
    @Override
    public int getCount() {
        return owner.adList.size();
    }
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // The lines below read owner.splashFrame right after this call, so this step has to come
        // first.
        owner.buildContentFrame();
        owner.pageViews.append(position, owner.splashFrame);
        container.addView(owner.pageViews.get(position), 0);
        owner.logoImage.setImageUrl(owner.adList.get(position).getLogoUrl(), owner.imageLoader);
        owner.bindPage(position);
        owner.loadSloganAd();
        owner.refreshItem(position);
        owner.loadItemImage(position);
        // The view with id 8 in the frame gets the page click listener.
        owner.splashFrame.findViewById(8).setOnClickListener(new PageClickListener(this));
        return owner.pageViews.get(position);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }
}
