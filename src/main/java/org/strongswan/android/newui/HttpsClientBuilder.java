/*
 * Builds a new Apache DefaultHttpClient on each call, with a thread-safe connection manager and
 * fixed timeouts.
 */
package org.strongswan.android.newui;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpsClientBuilder {

	public static DefaultHttpClient getBelieverHttpsClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the plain "http" scheme on port 80 is registered with this registry.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		HttpParams httpParams = new BasicHttpParams();
		// Connecting may take up to 3000 ms and each socket read up to 10000 ms before the request
		// throws.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		// 创建httpclient
		ClientConnectionManager tcm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		return new DefaultHttpClient(tcm, httpParams);
	}
}
