package com.jalrorel.game.free.montezuma2;

import java.util.EmptyStackException;

/**
 * LIFO stack of ints that grows when full and never shrinks.
 */
public class StackInt {

	private static final int DEFAULT_SIZE = 64;

	private int index;
	private int size;

	private int[] items = null;

	public StackInt (int size) {
		// Size 0 is allowed: the first push grows the array to 32. A negative size fails at array
		// creation.
		this.size = size;
		index = 0;
		items = new int[size];
	}

	public	StackInt () {
		this(DEFAULT_SIZE);
	}

	/**
	 * Push a new element on stack.
	 * 
	 * @param parametr to push.
	 */

	public void push(int parametr) {
		// Grows by 32 slots when full, e.g. the 65th push on a default stack makes 96 slots.
		if (index >= size)
			reallocate();
		items[index++] = parametr;
	}

	/**
	 * Pop a top-level item from the stack
	 * 
	 * @return the removed item
	 */
	public int pop()
	{
		// Popping an empty stack throws instead of returning a sentinel value.
		if (index <= 0) {
			throw new EmptyStackException();
		}
		return items[--index];
	}

	/**
	 * Gets another 32 elements.
	 */
	private void reallocate() {
		int newArr[] = new int[items.length + 32];
		System.arraycopy(items, 0, newArr, 0, items.length);
		items = newArr;
		size = items.length;
	}
}
