/* Stand-in for the host client's pod sharing table row: one pod a remote link offers, and whether it is shared. */
package com.obmenix.isxc.device.model.config.podsharing;

import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;

public class LinkedPodEntry {
	private final NbRmtLinkCfg cfg;
	private final NbRmtLinkStatus status;
	private final String encId;
	private final String localLabel;
	private boolean linked;

	public LinkedPodEntry(NbRmtLinkCfg cfg, NbRmtLinkStatus status, String encId, String localLabel) {
		this.cfg = cfg;
		this.status = status;
		this.encId = encId;
		this.localLabel = localLabel;
		this.linked = cfg.getLinkedEnclosures().contains(encId);
	}

	public NbRmtLinkCfg getRmtLinkCfg() {
		return cfg;
	}

	public String getEncId() {
		return encId;
	}

	/** The pod's local label, else its label on the remote bot. */
	public String getLinkedPod() {
		return localLabel != null ? localLabel : status.getLabel(encId);
	}

	public String getRemoteDevice() {
		return cfg.getRemoteHost();
	}

	public String getStatus() {
		return status.getStatus();
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}
}
