/* Stand-in for the host client's user data read from bots: users, login security, alert profiles, privilege sets. */
package com.obmenix.isxc.device.model.config.users;

import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPrivSet;
import com.netbotz.parser.variable.NbUser;
import com.netbotz.parser.variable.NbUserSecurity;

import java.util.List;

public class BotUserData {
	private final List<NbUser> users;
	private final NbUserSecurity userSecurity;
	private final List<NbAlertProfile> profiles;
	private final List<NbPrivSet> privSets;

	public BotUserData(List<NbUser> users, NbUserSecurity userSecurity, List<NbAlertProfile> profiles, List<NbPrivSet> privSets) {
		this.users = users;
		this.userSecurity = userSecurity;
		this.profiles = profiles;
		this.privSets = privSets;
	}

	public List<NbUser> getUsers() {
		return users;
	}

	public NbUserSecurity getUserSecurity() {
		return userSecurity;
	}

	/** The alert profiles, null when the bots have none. */
	public List<NbAlertProfile> getProfiles() {
		return profiles;
	}

	public List<NbPrivSet> getPrivSets() {
		return privSets;
	}
}
