package com.garbenor.core;

/**
 * Lets an inner event be cancelled with the outer one: cancelling the outer event cancels the
 * inner one, and the inner one counts as cancelled once the outer one is.
 */
public class EventDelegateCanceller implements EventCanceller {

	private final Event mOuter;

	public EventDelegateCanceller(Event outer) {
		mOuter = outer;
	}

	public Event getOuterEvent() {
		return mOuter;
	}

	@Override
	public void cancelEvent(Event event) {
		if (!mOuter.isCancel()) {
			mOuter.cancel();
		}
	}

	void bind(final Event inner) {
		if (mOuter.isCancel()) {
			inner.cancel();
		}
		final EventCanceller old = mOuter.getCanceller();
		mOuter.setCanceller(new EventCanceller() {
			@Override
			public void cancelEvent(Event event) {
				if (old != null) {
					old.cancelEvent(event);
				}
				if (!inner.isCancel()) {
					inner.cancel();
				}
			}
		});
	}
}
