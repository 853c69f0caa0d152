/* Stand-in for the host client's user permissions. */
package com.obmenix.varlib.model.security;

public enum Permission {
	PERM_BOT_CONFIG
}
