/*
 * Downloads an HTTP resource in 500,000-byte Range requests on a background thread and writes it
 * into a buffer file, with the given header bytes first; it reports progress, state and errors
 * through the inherited notify methods. startBuffering builds a DownloadRunnable, which opens the
 * file, and starts it on a new thread. The thread loops through downloadRange, openStream and
 * copyStream, which share receivedBytes, trackLength and progress. State moves among PAUSED,
 * STARTED and STOPPED only through setBufferState, which wakes the paused thread through lock, and
 * STOPPED is final. An optional NetworkStateChecker pauses and resumes the download as
 * connectivity changes.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class StreamingBufferManager extends AbstractBufferManager {

	  /**
	   * Set by startBuffering and cleared by stopBuffering; setBufferState cancels it on STOPPED.
	   */
	  private DownloadRunnable downloadTask;
	  
	  private String bufferFilePath; 

	  private HttpClient httpClient = null;
	  /**
	   * Total stream size from the latest accepted response, without the header; 0 means unknown
	   * and turns off progress reporting.
	   */
	  private long trackLength = 0;
	  /**
	   * Starts as PAUSED, so a freshly started download thread waits until startBuffering picks a
	   * state; volatile because the download thread and network callbacks read it.
	   */
	  private volatile BufferState state = BufferState.PAUSED;
	  private byte[] header;
	  private URI uri;
	  
	  /**
	   * Step in percentage points between two progress notifications.
	   */
	  private double bufferProgressInterval = 3.0;
	  private double lastReportedProgress = 0.0;
	  private double progress = 0.0;

	  /**
	   * Stream bytes written so far, not counting the header; it is also the start of the next
	   * Range request.
	   */
	  private long receivedBytes = 0;

	  /**
	   * Monitor on which the download thread waits while PAUSED; setBufferState notifies it on
	   * STARTED and STOPPED.
	   */
	  private Object lock = new Object();

	  private NetworkStateChecker networkStateChecker; 
	  
	  
	  /**
	   * Builds a StreamingBufferManager instance.
	   * @param httpClient the {@link HttpClient} instance
	   * @param url the url to buffer
	   * @param header the first bytes
	   * @param pathBufferFile the path on file system in which the stream is buffered
	   * @param networkStateChecker a network state checker, or null
	   * @throws URISyntaxException
	   */
	  public StreamingBufferManager(HttpClient httpClient, String url, byte[] header, String pathBufferFile, NetworkStateChecker networkStateChecker) throws URISyntaxException {
	    // A malformed url fails here with URISyntaxException before any check or download.
	    this(httpClient, new URI(url), header, pathBufferFile, networkStateChecker);
	  }

	  private StreamingBufferManager(HttpClient httpClient, URI uri, byte[] header, String pathBufferFile, NetworkStateChecker networkStateChecker) {
		
		if (httpClient == null) {
	      throw new InvalidParameterException("Null httpClient are not supported.");
	    }
		
	    if (uri == null) {
	      throw new InvalidParameterException("Null uri are not supported.");
	    }
	    
	    if (pathBufferFile == null) {
		      throw new InvalidParameterException("Null pathBufferFile are not supported.");
		}
		
	    if (header == null) {
	      throw new InvalidParameterException("Null header are not supported.");
	    }

	    this.httpClient = httpClient;
	    this.uri = uri;
	    this.bufferFilePath = pathBufferFile;
	    this.networkStateChecker = networkStateChecker;
	    if (networkStateChecker != null) {
	    	this.networkStateChecker.setNetworkStateListener(new NetworkStateHandler());
	    }
	    
	    // The header is copied, so later changes to the caller's array do not reach the buffer
	    // file.
	    this.header = new byte[header.length];
	    System.arraycopy(header, 0, this.header, 0, header.length);
	  }

	  private final class NetworkStateHandler implements NetworkStateListener {
		  @Override
		  public final void networkStateChanged(boolean connectionStatus) {
			  // Once stopped, connectivity changes are ignored, because setBufferState throws on
			  // any move out of STOPPED.
			  if (StreamingBufferManager.this.state != BufferState.STOPPED) {
				  StreamingBufferManager.this.setBufferState(connectionStatus ? BufferState.STARTED : BufferState.PAUSED);
			  }
		  }
	  }
	  
	  /**
	   * Returns the bytes copied by this call only, while receivedBytes keeps the running total
	   * across chunks.
	   */
	  private long copyStream(InputStream inputStream, OutputStream outStream) throws IOException {
		  
		  long beforeCopy = receivedBytes;
		  
		  byte[] buf = new byte[50 * 1024];
		  int len;

		  while ((len = inputStream.read(buf)) != -1) {
			  // The header is written once per buffer file, just before the first stream bytes,
			  // because receivedBytes is reset only when a DownloadRunnable is created.
			  if (receivedBytes == 0) {
				  outStream.write(header);
			  }
			  
			  receivedBytes += len;
			  if (trackLength != 0) {
				  // Example: with trackLength 1,000,000 and an interval of 3.0, 30,000 received
				  // bytes give 3.0 and a notification, and the next one comes at 60,000 bytes.
				  progress = (100.0 * receivedBytes / trackLength);
				  if (progress - lastReportedProgress >= bufferProgressInterval) {
					  lastReportedProgress = progress;
					  notifyBufferProgress(lastReportedProgress);
				  }
			  }

			  outStream.write(buf, 0, len);
		  }

		  return receivedBytes - beforeCopy;
	  }

	  private long downloadRange(URI aURI, OutputStream outputStream, long beginRange, long endRange) throws IOException {
	  
		  long readBytes = 0;

		  InputStream inputStream = null;

		  HttpGet get = new HttpGet(aURI);
	    
		  BasicHttpParams params = new BasicHttpParams();
		  get.setParams(params);

		  // timeout in 30 seconds
		  HttpConnectionParams.setConnectionTimeout(params, 30000);
		  // timeout in 30 seconds
		  HttpConnectionParams.setSoTimeout(params, 30000);

		  // HTTP byte ranges include their end, so beginRange 0 and endRange 500000 ask for
		  // bytes=0-499999.
		  get.setHeader("Range", "bytes=" + beginRange + "-" + (endRange - 1));
		  // A failed request is left to the retries of DownloadRunnable.run
		  inputStream = openStream(get);

		  if(inputStream != null) {
			  try {
				  readBytes = copyStream(inputStream, outputStream);
				  // Reaching the announced length ends the download, because STOPPED makes the run
				  // loop exit.
				  if (receivedBytes == trackLength) {
					  // End of output buffer file has been reached. Set buffer state to STOPPED to release service do not keep connection
					  setBufferState(BufferState.STOPPED);
				  }
			  } catch (FileNotFoundException fne){
				  // An error on the buffer file stops buffering at once instead of counting as a
				  // retryable failure.
				  notifyBufferError(fne, progress);
				  setBufferState(BufferState.STOPPED);
			  } catch (IOException e) {
				  // a failure during the transfer is left to the retries too
				  throw e;
			  } finally {
				  if(inputStream != null) {
					  try { 
		            	  	inputStream.close(); 
					  } catch (IOException e) {/*Nothing to do*/}
				  }
			  }
		  }
		  return readBytes;
	  }

	  private long parseTrackLength(HttpResponse response) {
		  try {
			  Header contentRangeHeader = response.getFirstHeader("Content-Range");
			  if (contentRangeHeader != null) {
				  String contentRangeValue = contentRangeHeader.getValue();
				  // Takes the total after the last slash, so "bytes 0-499999/3000000" gives
				  // 3,000,000; a total that is not a number falls to the catch and gives 0.
				  return Integer.parseInt(contentRangeValue.substring(contentRangeValue.lastIndexOf('/')+1));
			  }
			  // A whole answer, without a range, is the whole track
			  if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				  // A 200 answer without Content-Range carries the whole body, so its content
				  // length is the track length.
				  return response.getEntity().getContentLength();
			  }
		  } 
		  catch (Exception e) { 
			  /*Nothing to do, the length falls back to 0.*/
		  }
		  return 0;
	  }

	  private InputStream openStream(HttpGet request) throws IOException, ClientProtocolException {
		  HttpResponse response = null;

		  try {
			  response = httpClient.execute(request);
			  StatusLine statusLine = response.getStatusLine();
			  int statusCode = statusLine.getStatusCode();
			  // Only 200 and 206 are accepted; each accepted response sets trackLength again.
			  if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				  trackLength = parseTrackLength(response);

				  HttpEntity responseEntity = response.getEntity();
				  InputStream in = responseEntity.getContent();
				  Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
				  if (contentEncodingHeader != null 
						  && contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
					  // Decompresses here, so copyStream and the buffer file only see plain stream
					  // bytes.
					  return new GZIPInputStream(in);
				  } else {
					  return in;
				  }

			  } else {
				  /* Bad response code. Throw exception */
				  consumeResponse(response);
				  // The body is consumed first so that the client can reuse the connection.
				  throw new IOException("Url could not be resolved on Deezer servers. " + "Received http response code: " + statusCode);
			  }
		  } catch (IllegalStateException e) {
			  consumeResponse(response);
			  /* Rethrow one shot exception. It shouldn't be ignored !!!!*/
			  throw e;
		  } catch (IOException e) {
			  consumeResponse(response);
			  /* Rethrow one shot exception. It shouldn't be ignored !!!!*/
			  throw e;
		  }
	  }

	  private void setBufferState(BufferState bufferState) {
		  if (bufferState == null) {
			  throw new IllegalStateException("BufferManager can't have a null state.");
		  }

		  // Setting the current state again does nothing, which lets run end with STOPPED after a
		  // stop without throwing.
		  if (this.state != bufferState) {
			  // STOPPED is final: leaving it is reported to listeners and then thrown.
			  if (this.state == BufferState.STOPPED) {
				  IllegalStateException ise = new IllegalStateException("BufferManager can't change state after having entered stopped state.");
				  notifyBufferError(ise, progress);
				  throw ise;
			  }

			  this.state = bufferState;

			  if (bufferState == BufferState.STARTED) {
				  try {
					  synchronized (this.lock) {
						  lock.notifyAll();
					  }
				  } catch (IllegalStateException illegalState) {
				  }
			  } else if (bufferState == BufferState.STOPPED && this.downloadTask != null) {
				  this.downloadTask.cancel();
			  }
			  // A thread waiting in PAUSED is woken too, so that it sees STOPPED and leaves its
			  // loop.
			  if (bufferState == BufferState.STOPPED) {
				  // wakes a download waiting for the network, so that it ends
				  synchronized (this.lock) {
					  lock.notifyAll();
				  }
			  }

			  // Listeners hear only real transitions, with the progress reached so far.
			  notifyBufferState(bufferState, progress);
		  }
	  }

	  /**
	   * This method is used to consume Content in the reponse in order to release http connection.
	   * @param response
	   * @throws IOException
	   */
	  private static void consumeResponse(HttpResponse response) throws IOException {
	    if (response != null) {
	      HttpEntity entity = response.getEntity();
	      if (entity != null) {
	        // Reading the rest of the entity releases the connection for the shared client.
	        entity.consumeContent();
	      }
	    }
	  }
	  
	  @Override
	  public final BufferState getBufferState() {
		return this.state;
	  }
	  
	  @Override
	  public final long getTrackLength() {
	    // The buffer file starts with the header, so its size is added; a 3,000,000-byte track
	    // with a 140-byte header gives 3,000,140.
	    return (trackLength + header.length);
	  }
	  
	  @Override
	  public final void setBufferProgressInterval(double bufferProgressInterval) {
		  this.bufferProgressInterval = bufferProgressInterval;
	  }
	  
	  private final class DownloadRunnable implements Runnable {
	    private URI uri;
	    private volatile boolean stopped = false;

	    private OutputStream outputStream = null;

	    public DownloadRunnable(URI aUri) throws IOException {
	      this.uri = aUri;
	      // Resets the shared counters so that progress and the header write start over for the
	      // new file.
	      StreamingBufferManager.this.lastReportedProgress = 0;
	      StreamingBufferManager.this.receivedBytes = 0;

	      File f = new File(StreamingBufferManager.this.bufferFilePath);
	      // Check if the file can be created
	      if (!f.exists() && !f.createNewFile()) {
	            throw new IOException("Impossible to create buffer file.");
	      }

	      // FileOutputStream truncates an existing file, so each download rewrites the buffer from
	      // its start.
	      this.outputStream = new FileOutputStream(StreamingBufferManager.this.bufferFilePath);
	    }

	    /**
	     * Stops the current buffering download
	     */
	    public final void cancel() {
	      // Only sets the flag, which the loop checks before its next chunk, so a chunk in
	      // progress finishes first.
	      this.stopped = true;
	    }

	    
	    @Override
	    public final void run() {
	      URI streamURI = this.uri;

	      // Initializes chunk download boundaries 
	      int failuresCount = 0;
	      long chunkBeginRange = 0;
	      long chunkEndRange = 500000;
	    
	      while (!stopped && StreamingBufferManager.this.state != BufferState.STOPPED) {
	    	  
	    	  synchronized (lock) {
	    		  // Loops on the state instead of waiting once, so a wakeup that leaves the state
	    		  // PAUSED makes it wait again.
	    		  while (StreamingBufferManager.this.state == BufferState.PAUSED) {
	    			  // Wait for thread notification to resume buffering
	    			  try {
	    				  lock.wait();
	    			  } catch (InterruptedException ie) {
	    				  notifyBufferError(ie, progress);
	    			  }
	    		  }
	    	  }
	    	  // After a wait the state may be STOPPED, and then no further request is sent.
	    	  if (StreamingBufferManager.this.state == BufferState.STOPPED) {
	    		  break;
	    	  }

	    	  // Download resource chunk
	    	  try {
	    		  long readBytes = downloadRange(streamURI, this.outputStream, chunkBeginRange, chunkEndRange);
	    		  // Only a chunk that brought bytes resets the counter, so three failed chunks in
	    		  // a row stop the download.
	    		  if (readBytes != 0) {
	    			  // Reset the failure counter if bytes have been read for this chunk request
	    			  failuresCount = 0;
	    		  }
	    	  } catch (Exception e) {
	    		  // Failures while PAUSED, such as a lost network, are not counted, because
	    		  // buffering resumes when the network returns.
	    		  if (StreamingBufferManager.this.state != BufferState.PAUSED) {
	    			  if (++failuresCount >= 3) {
	    				  // Update buffer states tracking failures and notify listeners 
	    				  notifyBufferError(e, progress);
	    				  StreamingBufferManager.this.setBufferState(BufferState.STOPPED);  
	    			  }
	    		  }
	    	  }

	    	  // Update chunk download boundaries for next iteration
	    	  chunkBeginRange = receivedBytes;
	    	  // Resumes where the data ends, not where the last range ended: a chunk from 0 that
	    	  // fails after 200,000 bytes is retried as bytes=200000-699999.
	    	  chunkEndRange = receivedBytes + 500000;
	      }

	      if (this.outputStream != null) {
	    	  try {
	    		  this.outputStream.close();
	    	  } catch (IOException e) {
	    		  notifyBufferError(e, progress);
	    	  }
	      }

	      // Every path out of the loop ends in STOPPED, so listeners always get a final state.
	      StreamingBufferManager.this.setBufferState(BufferState.STOPPED);
	    }
	  }

	  

	  @Override
	  public final void startBuffering() {
	    try {
	      this.downloadTask = new DownloadRunnable(uri);
	      Thread thread = new Thread(this.downloadTask);
	      // The thread starts while the state is still PAUSED, so it waits until the state set
	      // below wakes it.
	      thread.start();
	      if (networkStateChecker != null && !networkStateChecker.isNetworkAvailable()) {
		      this.setBufferState(BufferState.PAUSED);  
	      } else {
	    	  this.setBufferState(BufferState.STARTED);  
	      }
	    } catch (Exception e) {
	      // case of impossible file creation 
	      notifyBufferError(e, progress);
	      // Covers a buffer file that cannot be created or opened, which fails in the
	      // DownloadRunnable constructor.
	      this.setBufferState(BufferState.STOPPED);
	    }
	  }

	  @Override
	  public final void stopBuffering() {
	    // Does nothing if buffering never started or this method already ran.
	    if (this.downloadTask != null) {
	      this.downloadTask.cancel();
	      this.downloadTask = null;
	      this.setBufferState(BufferState.STOPPED);
	    }
	  }

}
