/* Stand-in for the appliance firmware's list of string variables (elements are nbVarString). */
package com.obmenix.botzware.interfaces;

public interface nbVarStringList {
	Object get(int index);
}
