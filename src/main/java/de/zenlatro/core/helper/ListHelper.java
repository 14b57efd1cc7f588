/*
 * Removes duplicate strings from a list through a LinkedHashSet, keeping the first occurrence of
 * each.
 */
package de.zenlatro.core.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListHelper {

	// A new mutable list without duplicates, in first-seen order.
	public static List<String> RemoveDoppelte(List<String> list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}
}
