/*
 * Drains an iterator into a new list in iteration order; an exhausted iterator gives an empty
 * list.
 */
package org.draravik.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IteratorUtil {

	public static <T> List<T> toList(Iterator<T> iterator) {
		List<T> list = new ArrayList<T>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}
}
