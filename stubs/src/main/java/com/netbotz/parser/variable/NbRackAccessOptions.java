/* Stand-in for the bot protocol's supported rack access options of a bot: card formats and auto-lock range. */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.StructListType;
import com.netbotz.parser.datatype.StructType;

public class NbRackAccessOptions extends Variable {
	private final StructListType cardFormats = new StructListType();
	private final long autolockMin;
	private final long autolockMax;

	public NbRackAccessOptions(long autolockMin, long autolockMax) {
		this.autolockMin = autolockMin;
		this.autolockMax = autolockMax;
	}

	public void addCardFormat(long id, String label, String mask) {
		StructType format = new StructType();
		format.putUInt32("nbCardId", id);
		format.putString("nbLabel", label);
		format.putString("nbMask", mask);
		cardFormats.getList().add(format);
	}

	private StructType format(int id) {
		for (StructType format : cardFormats.getList()) {
			if (format.getUInt32("nbCardId") == id) {
				return format;
			}
		}
		return null;
	}

	public String getCardFormatById(int id) {
		return format(id) == null ? null : format(id).getString("nbLabel");
	}

	public String getCardMaskById(int id) {
		return format(id) == null ? "" : format(id).getString("nbMask");
	}

	public StructListType getCardFormats() {
		return cardFormats;
	}

	public long getAutolockMin() {
		return autolockMin;
	}

	public long getAutolockMax() {
		return autolockMax;
	}
}
