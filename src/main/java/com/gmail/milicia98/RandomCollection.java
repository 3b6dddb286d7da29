package com.gmail.milicia98;

import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Estrae a caso un elemento, ognuno con probabilità peso / somma dei pesi
 */
public class RandomCollection<E> {

	// Each entry is kept under the running sum of the weights up to and including it.
	private final NavigableMap<Double, E> map = new TreeMap<Double, E>();
	private final Random random = new Random();
	private double total = 0;

	public void add(double weight, E result) {
		// A weight of 0 is never drawn, and its key would replace the entry before it.
		if (weight <= 0) { return; }
		total += weight;
		map.put(total, result);
	}

	public E next() {
		return map.higherEntry(random.nextDouble() * total).getValue();
	}

}
