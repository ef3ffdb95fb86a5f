/*
 * Static helpers for comparing sets and lists of names, some case-sensitive and some not.
 */
package com.zoho.dbanalyzer.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {
	
	/**
	 * Copies the source so neither input is changed; `retainAll` uses the destination's own
	 * `contains`, so case handling follows the destination set's type.
	 */
	public static Set<String> getIntersectionBetweenSets(Set<String> source, Set<String> destination) {
		Set<String> sourceCopy = new HashSet<>(source);
		sourceCopy.retainAll(destination);
		return sourceCopy;
	}
	
	/**
	 * Returns true when `given` is empty.
	 */
	public static boolean checkIfCollectionContainsAll(Collection<String> source, Collection<String> given) {
		return source.containsAll(given);
	}
	
	/**
	 * Matching is case-insensitive: for source {"A","b"} and destination {"a"} the result is
	 * {"b"}. Each source element scans the whole destination, so the cost is source size times
	 * destination size.
	 */
	public static Set<String> getElementsPresentInFirstAlone(Set<String> source, Set<String> destination) {
		Set<String> presentInSourceOnly = new HashSet<>();
		for(String s : source) {
			if(destination.stream().noneMatch(s::equalsIgnoreCase)) {
				presentInSourceOnly.add(s);
			}
		}
		return presentInSourceOnly;
	}

	/**
	 * Same names in the same order, ignoring case.
	 */
	public static boolean equalsIgnoreCase(List<String> first, List<String> second) {
		if (first.size() != second.size()) {
			return false;
		}
		for (int i = 0; i < first.size(); i++) {
			if (!first.get(i).equalsIgnoreCase(second.get(i))) {
				return false;
			}
		}
		return true;
	}

}
