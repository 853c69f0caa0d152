/* Stand-in for the bot protocol's list of varids. */
package com.netbotz.parser.datatype;

import java.util.ArrayList;
import java.util.List;

public class VaridListType {
	private final List<VaridType> list = new ArrayList<VaridType>();

	public int size() {
		return list.size();
	}

	public Object get(int index) {
		return list.get(index);
	}

	public void add(VaridType varid) {
		list.add(varid);
	}

	public void remove(String value) {
		list.removeIf(varid -> varid.getValue().equals(value));
	}

	public boolean contains(String value) {
		for (VaridType varid : list) {
			if (varid.getValue().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
