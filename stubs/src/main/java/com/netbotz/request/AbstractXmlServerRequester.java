/*
 * Stand-in for the client's requests to a server URL path: run() hands the request parameters to the
 * in-memory server (host.stub.SurveillanceServer) and reads its reply as an object stream. Nothing
 * leaves this machine.
 */
package com.netbotz.request;

import com.netbotz.net.url.HttpHints;
import com.obmenix.isxc.util.Host;

import host.stub.SurveillanceServer;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractXmlServerRequester extends NBCRequester {
	private final String path;

	protected AbstractXmlServerRequester(Host host, String path) {
		this.path = path;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		return hints;
	}

	protected abstract void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException;

	protected String objectToXml(Object object) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(out)) {
			encoder.writeObject(object instanceof Collection ? new ArrayList<Object>((Collection<?>) object) : object);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Override
	public void run() {
		setSuccess(false);
		try {
			byte[] reply = SurveillanceServer.answer(path, decorateHttpHints(new HttpHints()).getParameters());
			if (reply != null) {
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						return Class.forName(desc.getName(), false, AbstractXmlServerRequester.class.getClassLoader());
					}
				}) {
					handleXmlResult(in);
				}
				setSuccess(true);
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
