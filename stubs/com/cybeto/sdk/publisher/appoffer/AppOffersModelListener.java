// Stand-in for the Bee7 publisher SDK (com.cybeto.sdk): told when the offers change.
package com.cybeto.sdk.publisher.appoffer;

public interface AppOffersModelListener {
	void onAppOffersChange(AppOffersModelEvent event);
}
