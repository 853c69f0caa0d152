/* Stand-in for the host client's generic pair with public fields. */
package com.netbotz.util;

public class Pair<A, B> {
	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
