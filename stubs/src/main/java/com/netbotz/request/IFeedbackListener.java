/* Stand-in for the host client's callback of server requests. */
package com.netbotz.request;

public interface IFeedbackListener {
	void feedbackReceived(NBCRequester source, Object event);
}
