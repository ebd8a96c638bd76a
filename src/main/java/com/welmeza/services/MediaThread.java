/*
 * Downloads one media URL into a given file on its own thread and broadcasts progress after each
 * chunk it reads. It then reports the outcome to the MediaService singleton, which starts the next
 * queued download.
 */
package com.welmeza.services;

import android.content.Context;

import com.welmeza.constants.IntentConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaThread extends Thread implements IntentConstants{

	private File outputFile;
	private String path;
	private Context context;
	
	public MediaThread(Context context,File outputFile,String path) {
		super();
		this.outputFile=outputFile;
		this.path=path;
		this.context=context;
	}
	
	/**
	 * Every outcome ends in downloadFinished so the queue advances: DOWNLOAD_FINISHED on success,
	 * DOWNLOAD_TOO_BIG when the length is out of range, and DOWNLOAD_ERROR on any exception, after
	 * the partial file is deleted.
	 */
	public void run() {
		HttpURLConnection connection=null;
		FileOutputStream fos=null;
		InputStream is=null;
		int nbTotal=0;		
		try {
			
			byte[] b=new byte[100000];
			int nb=0;
			URL url=new URL(path);
			connection=(HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setUseCaches(false);
			connection.connect();
			// A server that sends no length gives -1, which falls outside the range and is
			// reported as too big.
			int contentLength=connection.getContentLength();
			System.out.println("contentLength="+contentLength);
			// only media between 2000 and 150000 bytes are downloaded
			if(contentLength<150000 && contentLength>2000) {
				if(contentLength!=0) {
					fos=new FileOutputStream(outputFile);
					is=connection.getInputStream();
					while((nb=is.read(b))>0) {
						fos.write(b, 0, nb);
						nbTotal+=nb;
						// One progress broadcast per read, with sizes in bytes; each read fills at
						// most the 100000-byte buffer.
						MediaService.sendProgressIntent(context,path,nbTotal,contentLength);
					}
					fos.flush();
					MediaService.getInstance(context).downloadFinished(INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_FINISHED,path);
				}else {
					MediaService.getInstance(context).downloadFinished(INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_FINISHED,path);
				}
			}else {
				MediaService.getInstance(context).downloadFinished(INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_TOO_BIG,path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes the partial or empty file made by download, so exist stops reporting it.
			outputFile.delete();
			MediaService.getInstance(context).downloadFinished(INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_DOWNLOAD_ERROR,path);
		}finally {
			try {
				if(fos!=null) {
					fos.close();
				}
				if(is!=null) {
					is.close();
				}
				if(connection!=null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
