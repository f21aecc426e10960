// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): told when the offers change.
package com.cybeto.sdk.publisher.appoffer;

public interface AppOffersModelListener {
	void onAppOffersChange(AppOffersModelEvent event);
}
