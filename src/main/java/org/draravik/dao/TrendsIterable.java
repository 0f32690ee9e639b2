package org.draravik.dao;

import java.util.Iterator;

/**
 * Hands out the one iterator it is given, so its rows can be walked once.
 */
public class TrendsIterable<T> implements Iterable<T> {

	private final Iterator<T> iterator;

	public TrendsIterable(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public Iterator<T> iterator() {
		return iterator;
	}
}
