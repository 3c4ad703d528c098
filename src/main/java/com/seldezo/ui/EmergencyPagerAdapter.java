/*
 * Supplies ViewPager pages, one ReceivedEmergencyView per record in the owner's emergencyList, and
 * adds each view to the container or removes it as the pager asks. Each page view is its own key
 * object, so isViewFromObject compares identity. When the list changes, getItemPosition looks up
 * each existing page's record in the list, rebinds the view to its new index and returns that
 * index. If the record is not found, it returns POSITION_NONE so the pager drops the page.
 */
package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.seldezo.client.core.emergency.EmergencyRecord;

class EmergencyPagerAdapter extends PagerAdapter {
	final ContactDetailsView owner;
	
	EmergencyPagerAdapter(ContactDetailsView owner) {
		this.owner = owner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ReceivedEmergencyView rev = (ReceivedEmergencyView)object;
		container.removeView(rev);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return owner.emergencyList == null ? 0 : owner.emergencyList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		if (owner.emergencyList == null) {
			return POSITION_NONE;
		}
		
		// Objects this adapter did not create keep their place.
		if (!(object instanceof ReceivedEmergencyView)) {
			return POSITION_UNCHANGED;
		}
		
		ReceivedEmergencyView rev = (ReceivedEmergencyView)object;
		for (int i = 0; i < owner.emergencyList.size(); i++) {
			EmergencyRecord record = rev.getEmergency();
			if (record != null && record.isSameEmergency((EmergencyRecord)owner.emergencyList.get(i))) {
				bindPage(rev, i);
				return i;
			}
		}
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ReceivedEmergencyView rev = new ReceivedEmergencyView(owner.context);
		bindPage(rev, position);
		container.addView(rev);
		return rev;
	}
	
	@Override
	public boolean isViewFromObject(View v, Object o) {
		return (v == o);
	}
	
	private void bindPage(ReceivedEmergencyView rev, int position) {
		if (owner.emergencyList == null) {
			return;
		}
		// Pages get a 1-based number and the total, for example index 0 of 3 records is bound as 1
		// of 3.
		rev.bind((EmergencyRecord)owner.emergencyList.get(position), position + 1, owner.emergencyList.size());
	}
}
