/*
 * Hands out single-use tokens, fetched over XMPP, to authorize HTTP requests. A request takes a
 * stored token if there is one. Otherwise it waits in a queue while an IQ asks the server for a
 * batch, and the RequestToken listener hands the new tokens to waiting requests in arrival order.
 * Within this class, the token queue, the pending queue and the flag are changed only by tasks on
 * the single-thread executor, which runs them one at a time. The HTTP calls themselves run on a
 * cached pool. setConnection must be called before any request, and a 401 leads to one retry with
 * a fresh batch.
 */
package com.pelvetra.gero.util;

import com.pelvetra.gero.packet.RequestToken;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class TokenManager {
	private Queue<String> tokens;
	private Queue<TokenRequest> pendingRequests;
	private String domain;
	private Connection connection;
	private Executor stExecutor, httpExecutorPool;
	/**
	 * True while a token IQ is outstanding, so several requests that find no token send only one
	 * IQ.
	 */
	private boolean hasPendingRequest;

	public TokenManager(String domain) {
		this.domain = domain;
		tokens = new LinkedList<String>();
		pendingRequests = new LinkedList<TokenRequest>();
		stExecutor = Executors.newSingleThreadExecutor();
		httpExecutorPool = Executors.newCachedThreadPool();
		hasPendingRequest = false;
	}
	
	/**
	 * Each call adds another packet listener. With no connection set, requestTokens hits a
	 * NullPointerException, which its catch turns into onFail for every pending request.
	 */
	public void setConnection(Connection con) {
		connection = con;
		addPacketHandler(con);
	}
	
	private void addPacketHandler(Connection con) {
		PacketFilter filter = new PacketTypeFilter(RequestToken.class);
		con.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The cast holds because the filter lets through only RequestToken packets.
				RequestToken pkt = (RequestToken) packet;
				
				final List<String> newToks = pkt.getTokens();
				stExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// A new batch replaces any leftover tokens. Waiting requests get one token
						// each, in order, and the rest are stored; for example, 20 tokens and 3
						// waiting requests leave 17 stored.
						hasPendingRequest = false;
						clearTokens();
						for (String tok: newToks) {
							if (!pendingRequests.isEmpty()) {
								TokenRequest req = pendingRequests.remove();
								handleRequest(req, tok);
							} else {
								tokens.add(tok);
							}
						}
						// If there were more waiting requests than tokens, another batch is
						// requested.
						if (!pendingRequests.isEmpty()) {
							requestTokens();
						}
					}
				});
			}
		}, filter);
	}
	
	public void executeRequest(final TokenRequest req) {
		stExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (tokens.isEmpty()) {
					pendingRequests.add(req);
					// The flag is set after requestTokens returns. If sending fails, the failure
					// task queued by requestTokens runs after this task, so it resets the flag to
					// false.
					if (!hasPendingRequest) {
						requestTokens();
						hasPendingRequest = true;
					}
				} else {
					String token = tokens.remove();
					handleRequest(req, token);
				}
			}
		});
	}
	
	public void requestTokens() {
		try{
			IQ iq = new IQ() {
				public String getChildElementXML() {
					// Each IQ asks for a batch of 20 tokens.
					return "<requestToken xmlns='http://api.messenger.example/v1'><count xmlns=''>20</count></requestToken>";
				}
			};
			iq.setTo(domain);
			iq.setType(IQ.Type.GET);
			connection.sendPacket(iq);
		}catch (final Exception e){
			// If sending fails, every queued request fails with the same exception.
			stExecutor.execute(new Runnable() {
				@Override
				public void run() {
					hasPendingRequest = false;
					while (!pendingRequests.isEmpty()) {
						pendingRequests.remove().getHandler().onFail(e);
					}
				}
			});
		}
	}
	
	public void clearTokens() {
		tokens.clear();
	}
	
	private void handleRequest(final TokenRequest req, 
			String token) {
		final HttpUriRequest uriRequest = req.getHttpUriRequest();
		// setHeader replaces any earlier Authorization value, so a retried request carries only
		// its new token.
		uriRequest.setHeader("Authorization", "Pelvetra-Token:"+token);
		// Turns off the Expect: 100-continue handshake for this request.
		uriRequest.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
		httpExecutorPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// BasicResponseHandler returns the body for statuses below 300 and throws
					// HttpResponseException otherwise.
					String body = client.execute(uriRequest, new BasicResponseHandler());
					req.getHandler().onSuccess(body);
				} catch (HttpResponseException e) {
					e.printStackTrace();
					// A first 401 marks the request as retried, drops the stored tokens as stale,
					// queues the request again and fetches a fresh batch. A second 401, or any
					// other status, goes to onFail.
					if (e.getStatusCode() == 401 && !req.isRetry()) {
						req.setRetry(true);
						stExecutor.execute(new Runnable() {
							@Override
							public void run() {
								clearTokens();
								pendingRequests.add(req);
								if (!hasPendingRequest) {
									requestTokens();
									hasPendingRequest = true;
								}
							}
						});
					} else {
						req.getHandler().onFail(e);
					}

				} catch (Exception e) {
					e.printStackTrace();
					req.getHandler().onFail(e);
				}
			}
			
		});
	}
	
	
	/**
	 * Created when the manager is built and shared by all pool threads; the thread-safe connection
	 * manager lets them use it at the same time.
	 */
	private HttpClient client = createClient();

	private static HttpClient createClient() {
		DefaultHttpClient base = new DefaultHttpClient();
		HttpParams params = base.getParams();
		// A throwaway default client supplies the params and scheme registry for the client that
		// is returned.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				base.getConnectionManager().getSchemeRegistry()), params);
	}

}
