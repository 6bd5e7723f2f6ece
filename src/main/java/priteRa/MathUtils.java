/*
 * Static helpers: thin wrappers over Math, bounded draws from one shared Random, bit counting
 * through BitUtil, first-match linear searches over primitive arrays, and integer power by
 * repeated multiplication.
 */
package priteRa;

import java.util.Random;

public class MathUtils
{
	private static Random random = new Random();

	public static int abs(int value)
	{
		return Math.abs(value);
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}
	
	public static int max(int a, int b)
	{
		return Math.max(a, b);
	}
	
	/** A random int in [0, n). */
	public static int getRandam(int n)
	{
		// n must be positive, otherwise Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}

	public static int countBits(int value)
	{
		return BitUtil.countBits(value);
	}
	
	// a simple linear search, not fastest
	public static int indexOf(int item, byte[] array) {
		// Byte and short elements widen to int before comparing, so an item such as 200 never
		// matches a byte array.
		for (int i = 0 ; i < array.length; i++)
            if (array[i] == item)
                return i;
        return -1;
	}
	public static int indexOf(int item, short[] array) {
		for (int i = 0 ; i < array.length; i++)
            if (array[i] == item)
                return i;
        return -1;
	}
	public static int indexOf(int item, int[] array) {
		for (int i = 0 ; i < array.length; i++)
            if (array[i] == item)
                return i;
        return -1;
	}
	public static int indexOf(long item, long[] array) {
		for (int i = 0 ; i < array.length; i++)
            if (array[i] == item)
                return i;
        return -1;
	}
	public static long pow(int base, int exp) {
		// exp of 0 or below returns 1; overflow wraps silently. pow(3, 4) goes 1, 3, 9, 27, 81.
		long b=1;
		for(int i=0;i<exp;i++)
			b = b*base;
		return b;
	}
}
