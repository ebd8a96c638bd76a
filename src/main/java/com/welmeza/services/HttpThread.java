/*
 * Performs one form-encoded POST for HttpService and reports the result back to it. run sets
 * HttpHandler's notify flag, sends the parameters, and reads the whole body while broadcasting
 * percent progress. It then calls threadConnectionFinished with OK and the bytes, or with
 * WRONG_URL or IO_ERROR and no data, so the connection slot is handed on after success or failure.
 */
package com.welmeza.services;

import android.content.Context;

import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Call REST API
 *
 *
 */
public class HttpThread extends Thread implements HttpConstants,
		IntentConstants {
	
	// POST parameters
	private HashMap<String, String> parameters;
	// API called
	private int remoteService;
	private Context context;
	// URL to call
	private String remoteServiceUrl;
	private URL url;
	private HttpURLConnection connection;
	// send intents
	private boolean notify;
	
	/**
	 * Constructor
	 * @param context
	 * @param remoteService
	 * @param remoteServiceUrl
	 * @param parameters
	 * @param notify
	 */
	public HttpThread(Context context, int remoteService, String remoteServiceUrl, HashMap<String, String> parameters, boolean notify) {
		this.parameters = parameters;
		this.remoteService = remoteService;
		this.context = context;
		this.remoteServiceUrl = remoteServiceUrl;
		this.notify = notify;
	}
	
	/**
	 * Generate POST parameters
	 * @return
	 */
	private String getPostData(){
		// Builds key=value pairs joined by &, URL-encoding only the values, in HashMap iteration
		// order. An empty map gives an empty body; for example, url=a b becomes url=a+b.
		String data = new String();
		if (parameters.size() > 0) {
			Iterator<String> keyIterator = parameters.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				data += key;
				data += "=";
				data += URLEncoder.encode(parameters.get(key));
				if (keyIterator.hasNext()) {
					data += "&";
				}
			}
		}
		return data;
	}

	@Override
	public void run() {
		super.run();
        // output stream
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // byte count
        int byteCount = 0;
        // buffer
        byte[] data = new byte[1000];
        // May be null when the request had no feed title; it is passed through to the progress
        // broadcasts as is.
        String feedTitle = parameters.get(HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE);
        
        // send intents
        HttpHandler.canNotify  = notify;
        
		try {
			url = new URL(remoteServiceUrl);
			// binary data
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(HTTP_METHOD_POST);
			connection.setDoInput(true);
	        // Connect and read each have a 10 second limit. A timeout surfaces as an exception and
	        // is reported as IO_ERROR.
	        connection.setConnectTimeout(10000);
	        connection.setReadTimeout(10000);
	        connection.setUseCaches(false);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(getPostData().getBytes());
		    // This is -1 when the server sends no length, and in that case no progress is
		    // broadcast.
		    int contentLength = connection.getContentLength();
		    	    
            InputStream is = connection.getInputStream();
            
            while (true) {
                int byteRead = is.read(data);
                if (byteRead <= 0) // end reached
                    break;
                bos.write(data, 0, byteRead);
                byteCount += byteRead;                
                // status bar, when the length is known
                if (contentLength > 0) {
                    // Percent of the announced length; for example, 2500 of 10000 bytes gives 25.
                    HttpService.sendProgressIntent(context, remoteService,
                            (byteCount * 100 / contentLength),feedTitle);
                }
            }
            // process data inclides links
            HttpService.getInstance(context).threadConnectionFinished(HTTP_STATUS_OK, remoteService, bos.toByteArray(), parameters);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL and any other failure both report with null data. HttpHandler reads
			// data only on OK.
			HttpService.getInstance(context).threadConnectionFinished(HTTP_STATUS_WRONG_URL, remoteService, null, parameters);
		}
		catch (Exception ex){
			ex.printStackTrace();
			HttpService.getInstance(context).threadConnectionFinished(HTTP_STATUS_IO_ERROR, remoteService, null, parameters);
		}finally{
    		if(connection != null){
    	  		connection.disconnect();    			
    		}
    	}
	}
}
