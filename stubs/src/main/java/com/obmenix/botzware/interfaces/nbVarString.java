/* Stand-in for the appliance firmware's string variable: toString() gives the value. */
package com.obmenix.botzware.interfaces;

public interface nbVarString {
}
