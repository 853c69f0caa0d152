/* Stand-in for the host client's pod sharing table row: one remote link of a bot, with the pods its remote bot offers. */
package com.obmenix.isxc.device.model.config.podsharing;

import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteLinkEntry {
	/** Texts of the bot's SSL options, after "None" for a plain http link. */
	private static final String[] SSL_TEXTS = { "Always use SSL", "Use SSL and verify the certificate",
			"Use SSL and verify the certificate and host name" };

	private final NbRmtLinkCfg cfg;
	private final NbRmtLinkStatus status;
	private final ArrayList<LinkedPodEntry> linkedPods = new ArrayList<LinkedPodEntry>();

	@SuppressWarnings("unchecked")
	public RemoteLinkEntry(NbRmtLinkCfg cfg, NbRmtLinkStatus status, @SuppressWarnings("rawtypes") List linkedPods) {
		this.cfg = cfg;
		this.status = status;
		if (linkedPods != null) {
			this.linkedPods.addAll(linkedPods);
		}
	}

	public NbRmtLinkCfg getRmtLinkCfg() {
		return cfg;
	}

	public String getRemoteDevice() {
		return cfg.getRemoteHost();
	}

	public String getPort() {
		return cfg.getRemotePort();
	}

	public String getUser() {
		return cfg.getUserId();
	}

	public String getMAC() {
		return status == null ? "" : status.getMAC();
	}

	public String usesSSL() {
		if (!cfg.getURL().startsWith("https:")) {
			return "None";
		}
		return SSL_TEXTS[Math.max(0, Math.min(cfg.getSSLOption(), SSL_TEXTS.length - 1))];
	}

	public String getStatus() {
		return status == null ? null : status.getStatus();
	}

	@SuppressWarnings("rawtypes")
	public List getLinkedPods() {
		return linkedPods;
	}
}
