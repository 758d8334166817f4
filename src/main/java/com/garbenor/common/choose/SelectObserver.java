package com.garbenor.common.choose;

public interface SelectObserver<T> {
	public void onSelectChanged(Selectable<T> selectable);
}
