/*
 * Apache HTTP request hook that logs each outgoing request through its owning client's logger,
 * using LoggingHttpClient.formatRequest.
 */
package com.fenvidor.media.gifmaker.util.down;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class LoggingRequestInterceptor implements HttpRequestInterceptor {
	final LoggingHttpClient owner;
	
	LoggingRequestInterceptor(LoggingHttpClient owner){
		this.owner = owner;
	}
	
	public void process(HttpRequest request, HttpContext context) {
		// The logger is read from the owner on every request, so a null logger turns logging off.
		// Only HttpUriRequest instances are formatted, because formatRequest takes that type.
		TagLogger logger = owner.logger;
		if ((logger != null) && (logger.isLoggable()) && ((request instanceof HttpUriRequest)))
			logger.log(LoggingHttpClient.formatRequest((HttpUriRequest) request, false));
	}
}
