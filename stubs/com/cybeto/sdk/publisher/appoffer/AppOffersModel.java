// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): the publisher's offers. They come only from
// the caller (setAppOffers); each change is reported to the listeners.
package com.cybeto.sdk.publisher.appoffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppOffersModel {
	public enum AppOffersState {
		NOT_CONNECTED_AND_PENDING_INSTALL, CONNECTED_ONLY
	}

	private final List<AppOffer> appOffers = new ArrayList<AppOffer>();
	private final List<AppOffersModelListener> listeners = new CopyOnWriteArrayList<AppOffersModelListener>();

	public void addAppOffersModelListener(AppOffersModelListener listener) {
		listeners.add(listener);
	}

	public void removeAppOffersModelListener(AppOffersModelListener listener) {
		listeners.remove(listener);
	}

	public boolean hasAnyAppOffers() {
		return !appOffers.isEmpty();
	}

	/** The offers in the given state, lowest priority value first. */
	public List<AppOffer> getCurrentOrderedAppOffers(AppOffersState state) {
		List<AppOffer> result = new ArrayList<AppOffer>();
		for (AppOffer offer : appOffers) {
			if ((offer.getState() == AppOffer.State.CONNECTED) == (state == AppOffersState.CONNECTED_ONLY)) {
				result.add(offer);
			}
		}
		Collections.sort(result, new Comparator<AppOffer>() {
			@Override
			public int compare(AppOffer a, AppOffer b) {
				return a.getPriority() - b.getPriority();
			}
		});
		return result;
	}

	/** Replaces the offers; offers are matched by id to tell added, removed and changed apart. */
	public void setAppOffers(List<AppOffer> offers) {
		Map<String, AppOffer> old = new HashMap<String, AppOffer>();
		for (AppOffer offer : appOffers) {
			old.put(offer.getId(), offer);
		}
		List<AppOffer> added = new ArrayList<AppOffer>();
		List<AppOffer> changed = new ArrayList<AppOffer>();
		for (AppOffer offer : offers) {
			AppOffer before = old.remove(offer.getId());
			if (before == null) {
				added.add(offer);
			} else if (before != offer) {
				changed.add(offer);
			}
		}
		appOffers.clear();
		appOffers.addAll(offers);
		AppOffersModelEvent event = new AppOffersModelEvent(added, new ArrayList<AppOffer>(old.values()), changed);
		for (AppOffersModelListener listener : listeners) {
			listener.onAppOffersChange(event);
		}
	}
}
