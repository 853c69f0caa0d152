/* Stand-in for the bot protocol's registered rack access card (fields nbCardId, nbUsername, nbDesc, nbAccessPrivilege). */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.StructType;

public class NbRackAccessCard {
	final StructType struct;

	public NbRackAccessCard(StructType struct) {
		this.struct = struct;
	}

	public String getId() {
		return struct.getString("nbCardId");
	}

	public String getUserName() {
		return struct.getString("nbUsername");
	}

	public String getDescription() {
		return struct.getString("nbDesc");
	}

	/** The access privilege as a number in text. */
	public String getAccess() {
		return String.valueOf(struct.getUInt32("nbAccessPrivilege"));
	}

	public String getTimeStamp() {
		String stamp = struct.getString("nbTimestamp");
		return stamp == null ? "" : stamp;
	}

	/** A card is the same card on every bot: cards are equal by id. */
	@Override
	public boolean equals(Object other) {
		return other instanceof NbRackAccessCard && getId().equals(((NbRackAccessCard) other).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
