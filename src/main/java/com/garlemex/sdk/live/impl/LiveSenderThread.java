/*
 * Background thread that posts queued live messages one at a time to the send URL. Callers hand
 * strings to enqueue, which appends them to a queue and wakes the thread. run waits on that queue,
 * wraps each message with QueryBuilder.buildSendQuery into a form-encoded UTF-8 POST, and sends it
 * while still holding the queue lock. stopSender sets the stop flag and, from a helper thread,
 * aborts the post in progress, empties the queue and wakes the waiting thread so run can leave its
 * loop. start must be called for anything to be sent.
 */
package com.garlemex.sdk.live.impl;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

import com.garlemex.sdk.live.query.QueryBuilder;

public final class LiveSenderThread extends Thread implements LiveSender {

    private String url = null;
    private HttpClient httpClient = null;
    private QueryBuilder queryBuilder = null;
    private boolean stopRequested = false;
    /**
     * Guarded by its own monitor: enqueue, run and the stop helper all lock it, and it is also the
     * object run waits on.
     */
    private Queue<String> messageQueue = null;
    private long userId;
    /**
     * Set just before a post is executed and cleared in finally, so the stop helper sees, and
     * aborts, only a request that is actually running.
     */
    private volatile HttpUriRequest currentRequest;

    public LiveSenderThread(final HttpClient httpClient, final QueryBuilder queryBuilder, final String urlLiveSend,
            final long userId, int number) {
        super("LSR:" + number);
        if (httpClient == null) {
            throw new IllegalArgumentException("LiveManager doesn't support null httpClient.");
        }
        if (queryBuilder == null) {
            throw new IllegalArgumentException("LiveManager doesn't support null liveChannelBuilder.");
        }
        if (urlLiveSend == null) {
            throw new IllegalArgumentException("LiveManager doesn't support null urlLiveSend.");
        }

        this.messageQueue = new LinkedList<String>();
        this.url = urlLiveSend;
        this.httpClient = httpClient;
        this.queryBuilder = queryBuilder;
        // The user id ends up in the channel key.
        this.userId = userId;
    }

    @Override
    public void stopSender() {
        // Set first so that enqueue drops new messages and run exits at its next check of the
        // flag.
        stopRequested = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only an in-flight post is aborted; shutting down the connection manager also
                // ends this shared client for any other user. This comes before taking the queue
                // lock, which run holds while it posts.
                if(currentRequest != null) {
                    currentRequest.abort();
                    httpClient.getConnectionManager().shutdown();
                }

                synchronized (messageQueue) {
                    messageQueue.clear();
                }

                synchronized (messageQueue) {
                    messageQueue.notifyAll();
                }
            }
        }).start();

    }

    @Override
    public void enqueue(final String msg) {
        // Once stopping has been requested, messages are dropped rather than queued.
        if (!stopRequested) {
            synchronized (messageQueue) {
                messageQueue.add(msg);
                messageQueue.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        while (!stopRequested) {
            try {
                synchronized (messageQueue) {
                    // A loop rather than a single wait: a wakeup with nothing queued, or an
                    // ignored interrupt, simply waits again.
                    while (messageQueue.isEmpty() && !stopRequested) {
                        try {
                            messageQueue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    if (stopRequested) {
                        continue; // Stop right here, don't complete the
                        // sending when stopping has already been
                        // requested.
                    }
                    // The message is removed before the post, so one whose post fails is not
                    // retried.
                    String msg = messageQueue.poll();
                    String sendQuery = queryBuilder.buildSendQuery(msg, userId);

                    try {
                        HttpPost post = new HttpPost(url);

                        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF8");
                        StringEntity se = new StringEntity(sendQuery, HTTP.UTF_8);
                        post.setEntity(se);

                        // support GZIP
                        post.addHeader("Accept-Encoding", "gzip");

                        // Setup Timeout
                        HttpParams httpParameters = new BasicHttpParams();
                        // Connect and read timeouts are both 50000 ms, and the post runs inside
                        // the queue lock, so a stalled post blocks enqueue for up to that long per
                        // phase.
                        int timeoutConnection = 50000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        int timeoutSocket = 50000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        post.setParams(httpParameters);

                        currentRequest = post;
                        if (!stopRequested) {
                            // In rare cases where we're just stopping now, we
                            // don't need to be sending something at all.

                            HttpResponse res = httpClient.execute(post);

                            if (res != null && res.getEntity() != null) {
                                // Reading the rest of the entity lets the client reuse the
                                // connection for the next post.
                                res.getEntity().consumeContent();
                            }
                        }
                    } finally {
                        currentRequest = null;
                    }
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } catch (IllegalStateException e) {

            } catch (JSONException e) {

            }
        }
    }

}
