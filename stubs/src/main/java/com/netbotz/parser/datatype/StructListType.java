/* Stand-in for the bot protocol's list of structured values. */
package com.netbotz.parser.datatype;

import java.util.ArrayList;
import java.util.List;

public class StructListType {
	private final List<StructType> list = new ArrayList<StructType>();

	public List<StructType> getList() {
		return list;
	}
}
