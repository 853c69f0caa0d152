/*
 * Callbacks for changes to users, their schedules and the unregistered card list.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

public interface IERASModelListener {

	void userAdded(String id);
	void userChanged(String id);
	void userRemoved(String id);
	void schedulesChanged(String id);
	void unregisteredCardsChanged();
}
