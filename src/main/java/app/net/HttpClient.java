/*
 * Builds an HTTP client with a fixed default configuration and turns requests into RealCall
 * objects through newCall. Loading the class installs InternalImpl as the shared Internal
 * instance. The constructor fills every field from defaults: a new dispatcher and connection pool,
 * the shared protocol and connection spec lists, the system proxy selector, socket factory and
 * DNS, and 10000 for each timeout. When any connection spec uses TLS it also makes a default TLS
 * socket factory, takes its trust manager and adds a certificate chain cleaner to the pinner.
 */
package app.net;

import net.internal.CertificateSupport;
import net.internal.Internal;
import net.internal.Util;
import net.internal.tls.CertificateChainCleaner;
import net.internal.tls.OkHostnameVerifier;

import java.net.Proxy;
import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Factory for calls, which can be used to send HTTP requests and read their responses.
 */
public class HttpClient implements Cloneable, Call.Factory
{
	/**
	 * Runs once when the class loads, so Internal.instance is set before any client is built.
	 */
	static
	{
		Internal.instance = new InternalImpl();
	}

	public static final List<Protocol> PROTOCOLS = Util.immutableList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1);

	/**
	 * The constructor scans this list for a spec with tls set to decide whether to build an SSL
	 * socket factory.
	 */
	public static final List<ConnectionSpec> CONNECTION_SPECS = Util.immutableList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT);

	public final Dispatcher dispatcher;
	public final Proxy proxy;
	public final List<Protocol> protocols;
	public final List<ConnectionSpec> connectionSpecs;
	public final List<Interceptor> interceptors;
	public final List<Interceptor> networkInterceptors;
	public final ProxySelector proxySelector;
	public final CookieJar cookieHandler;
	public final SocketFactory socketFactory;
	public final SSLSocketFactory sslSocketFactory;
	public final CertificateChainCleaner certificateChainCleaner;
	public final CertificatePinner certificatePinner;
	public final HostnameVerifier hostnameVerifier;
	public final PreviewSizeComparator proxyAuthenticator;
	public final PreviewSizeComparator authenticator;
	public final ConnectionPool connectionPool;
	public final Dns dns;
	public final boolean followSslRedirects;
	public final boolean followRedirects;
	public final boolean retryOnConnectionFailure;
	public final int connectTimeout;
	public final int readTimeout;
	public final int writeTimeout;

	/**
	 * Constructs a new {@code HttpClient} with a default configuration.
	 */
	public HttpClient()
	{
		final List<Interceptor> interceptors = new ArrayList<>();
		final List<Interceptor> networkInterceptors = new ArrayList<>();
		Dispatcher dispatcher = new Dispatcher();
		List<Protocol> protocols = HttpClient.PROTOCOLS;
		List<ConnectionSpec> connectionSpecs = HttpClient.CONNECTION_SPECS;
		ProxySelector proxySelector = ProxySelector.getDefault();
		CookieJar cookieHandler = CookieJar.DEFAULT;
		SocketFactory socketFactory = SocketFactory.getDefault();
		HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;
		CertificatePinner certificatePinner = CertificatePinner.DEFAULT;
		PreviewSizeComparator proxyAuthenticator = PreviewSizeComparator.DEFAULT;
		PreviewSizeComparator authenticator = proxyAuthenticator;
		ConnectionPool connectionPool = new ConnectionPool();
		Dns dns = Dns.SYSTEM;

		// No fixed proxy is stored; the client carries the system default ProxySelector instead.
		this.proxy = null;

		boolean followSslRedirects = true;
		boolean followRedirects = true;
		boolean retryOnConnectionFailure = true;

		int connectTimeout = 10000;
		int readTimeout = 10000;
		int writeTimeout = 10000;

		this.dispatcher = dispatcher;
		this.protocols = protocols;
		this.connectionSpecs = connectionSpecs;
		this.interceptors = Util.immutableList(interceptors);
		this.networkInterceptors = Util.immutableList(networkInterceptors);
		this.proxySelector = proxySelector;
		this.cookieHandler = cookieHandler;
		this.socketFactory = socketFactory;

		// 自己构建的sslSocketFactory规则
		SSLSocketFactory sslSocketFactory = null;

		// The loop works as an OR over the specs: flag turns true at the first spec with tls set
		// and stays true for the rest.
		boolean flag = false;
		Iterator<ConnectionSpec> iterator = this.connectionSpecs.iterator();

		while (iterator.hasNext())
		{
			ConnectionSpec connectionSpec = iterator.next();
			if (flag || connectionSpec.tls)
			{
				flag = true;
			}
		}

		// With no TLS spec there is no SSL socket factory, so the chain cleaner stays null and the
		// pinner keeps its default.
		if (!flag)
		{
			sslSocketFactory = null;
		}
		else
		{
			try
			{
				SSLContext sc = SSLContext.getInstance("TLS");
				// Null key managers, trust managers and random source make JSSE use the platform
				// defaults, so the factory checks servers against the system trust store.
				sc.init(null, null, null);
				sslSocketFactory = sc.getSocketFactory();
			}
			catch (GeneralSecurityException e)
			{
				// Any GeneralSecurityException from getting or initialising the context becomes an
				// AssertionError with no message or cause.
				throw new AssertionError();
			}
		}

		this.sslSocketFactory = sslSocketFactory;
		CertificateChainCleaner certificateChainCleaner = null;

		if (this.sslSocketFactory != null)
		{
			// The factory's trust manager is needed to build the chain cleaner; if it cannot be
			// found, construction fails with IllegalStateException.
			X509TrustManager trustManager = CertificateSupport.INSTANCE.trustManager(sslSocketFactory);
			if (trustManager == null)
			{
				throw new IllegalStateException("Unable to extract the trust manager on " + CertificateSupport.INSTANCE + ", sslSocketFactory is " + sslSocketFactory.getClass());
			}
			certificateChainCleaner = CertificateSupport.INSTANCE.certificateChainCleaner(trustManager);
			// The default pinner is copied through its builder with the cleaner attached, and the
			// copy replaces the local certificatePinner.
			CertificatePinner.Builder builder = certificatePinner.newBuilder();
			builder.certificateChainCleaner = certificateChainCleaner;
			certificatePinner = builder.build();
		}

		this.certificateChainCleaner = certificateChainCleaner;
		this.certificatePinner = certificatePinner;
		this.hostnameVerifier = hostnameVerifier;
		this.authenticator = authenticator;
		// Both authenticator fields get the same PreviewSizeComparator.DEFAULT object, since the
		// two locals already hold it.
		this.proxyAuthenticator = authenticator;
		this.connectionPool = connectionPool;
		this.dns = dns;
		this.followSslRedirects = followSslRedirects;
		this.followRedirects = followRedirects;
		this.retryOnConnectionFailure = retryOnConnectionFailure;

		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.writeTimeout = writeTimeout;
	}

	/**
	 * Prepares the {@code request} to be executed at some point in the future.
	 */
	public Call newCall(Request request)
	{
		// Each call wraps this client and the given request in a new RealCall.
		return new RealCall(this, request);
	}

	/**
	 * Does nothing.
	 */
	public void reset()
	{
	}


	public Proxy getProxy()
	{
		// Always null for a client built by the no-argument constructor.
		return this.proxy;
	}
}
