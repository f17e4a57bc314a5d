/*
 * Supplies the Internal hooks HttpClient installs: applying a ConnectionSpec to an SSL socket,
 * adding and finding connections in a ConnectionPool, and forwarding header lines, resets and idle
 * notices to their owners.
 */
package app.net;

import net.internal.Internal;
import net.internal.RouteDatabase;
import net.internal.Util;
import net.internal.connection.RealConnection;
import net.internal.stream.StreamAllocation;

import java.util.Iterator;

import javax.net.ssl.SSLSocket;

/**
 * Implementation of {@link Internal}, installed by {@link HttpClient}.
 */
public final class InternalImpl extends Internal
{

	@Override
	public void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback)
	{
		String[] cipherSuites;
		// A null list in the spec keeps the socket's enabled set; otherwise Util.intersect narrows
		// the spec's list against what the socket has enabled.
		if (tlsConfiguration.cipherSuites != null)
		{
			cipherSuites = Util.intersect(String.class, tlsConfiguration.cipherSuites, sslSocket.getEnabledCipherSuites());
		}
		else
		{
			cipherSuites = sslSocket.getEnabledCipherSuites();
		}
		String[] tlsVersions = tlsConfiguration.tlsVersions != null
				? Util.intersect(String.class, tlsConfiguration.tlsVersions, sslSocket.getEnabledProtocols())
				: sslSocket.getEnabledProtocols();
		// Marks a fallback connection when the socket supports the signalling cipher suite
		String[] appliedCipherSuites = isFallback && Util.contains(sslSocket.getSupportedCipherSuites(), "TLS_FALLBACK_SCSV")
				? Util.concat(cipherSuites, "TLS_FALLBACK_SCSV") : cipherSuites;
		// The spec is rebuilt with the narrowed lists, so tlsConfiguration itself is left
		// unchanged.
		ConnectionSpec.Builder builder = new ConnectionSpec.Builder(tlsConfiguration);
		builder.cipherSuites(appliedCipherSuites);
		builder.tlsVersions(tlsVersions);
		ConnectionSpec specToApply = builder.build();
		// Protocols and suites are set on the socket only when the rebuilt spec has a list for
		// them.
		if (specToApply.tlsVersions != null)
		{
			sslSocket.setEnabledProtocols(specToApply.tlsVersions);
		}
		if (specToApply.cipherSuites != null)
		{
			sslSocket.setEnabledCipherSuites(specToApply.cipherSuites);
		}
	}

	@Override
	public void put(ConnectionPool pool, RealConnection connection)
	{
		// The first put starts the pool's cleanup runnable on the shared executor, and
		// cleanupRunning keeps later puts from starting another.
		if (!pool.cleanupRunning)
		{
			pool.cleanupRunning = true;
			ConnectionPool.executor.execute(pool.cleanupRunnable);
		}
		pool.connections.add(connection);
	}

	@Override
	public RealConnection get(ConnectionPool pool, Address address, StreamAllocation streamAllocation)
	{
		Iterator<RealConnection> iterator = pool.connections.iterator();
		while (iterator.hasNext())
		{
			RealConnection connection = iterator.next();
			// A pooled connection is reused only if it has fewer allocations than its limit,
			// serves an equal address and still accepts streams; the first match is acquired, and
			// null means none matched.
			if (connection.allocations.size() < connection.allocationLimit && address.equals(connection.route.address)
					&& !connection.noNewStreams)
			{
				streamAllocation.acquire(connection);
				return connection;
			}
		}
		return null;
	}

	@Override
	public RouteDatabase routeDatabase(ConnectionPool connectionPool)
	{
		return connectionPool.routeDatabase;
	}


	@Override
	public void addLine(Headers.Builder builder, String line)
	{
		builder.addLine(line);
	}

	@Override
	public void reset(HttpClient HttpClient)
	{
		// Forwards to HttpClient.reset, which does nothing.
		HttpClient.reset();
	}

	@Override
	public boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection)
	{
		// The pool's answer is returned unchanged.
		return pool.connectionBecameIdle(connection);
	}
}
