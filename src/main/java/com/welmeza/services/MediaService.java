/*
 * Plays one audio or video item at a time through a single shared MediaPlayer and downloads media
 * URLs into the app cache directory, one background MediaThread at a time. Audio preparation
 * starts at once, while video preparation waits until the SurfaceView's surface is created. The
 * prepared, buffering and completion callbacks, plus a once-a-second position poll, go to the most
 * recently registered MediaPlayerListener. Downloads run one after another: download either starts
 * a thread or queues it, and each finished thread calls downloadFinished, which broadcasts the
 * outcome and starts the next queued thread. Every status leaves as a broadcast on INTENT_ACTION,
 * tagged as coming from the media service.
 */
package com.welmeza.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welmeza.common.MediaPlayerListener;
import com.welmeza.constants.FeedConstants;
import com.welmeza.constants.HttpConstants;
import com.welmeza.constants.IntentConstants;
import com.welmeza.constants.MediasConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;

public class MediaService implements IntentConstants,HttpConstants,FeedConstants,MediasConstants,MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {


	/**
	 * Lazily created by getInstance; the context passed on the first call is kept for the life of
	 * the instance, and later contexts are ignored.
	 */
	private static MediaService instance;


	
	
	private Handler mediaPlayerPositionUpdater;
	private Hashtable<String, Integer> types;
	private Context context;
	private MediaPlayer mediaPlayer;
	private MediaPlayerListener mediaPlayerListener;
	/**
	 * Set while a delayed position message is pending, so startHandler never starts a second
	 * polling chain.
	 */
	private boolean handlerRunning=false;
	private MediaThread currentThread;
	/**
	 * Because this is a stack, the most recently queued download starts next.
	 */
	private Stack<MediaThread> waitingThreads;

	public int getType(String urlStr) {
		int typeReturn=MEDIA_TYPE_NONE;
		try {
			URL url=new URL(urlStr);
			String ext=url.getFile();
			int index=ext.lastIndexOf(".");
			if(index!=-1) {
				// extension lookup uses the dot plus three characters
				ext=ext.substring(index, index+4);
				Integer type=types.get(ext);
				if(type!=null) {
					typeReturn=type.intValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeReturn;
	}

	public void seekMediaTo(int percent) {
		if(mediaPlayer!=null) {
			// Percent of the duration in milliseconds: 25 percent of 200000 gives 50000. The
			// listener then gets the position actually reached.
			int pos=percent*mediaPlayer.getDuration()/100;
			mediaPlayer.seekTo(pos);
			int duration=mediaPlayer.getDuration();
			if(duration>0) {
				mediaPlayerListener.positionUpdated(100*mediaPlayer.getCurrentPosition()/duration);
			}
		}
	}


	private void startHandler() {
		if(!handlerRunning) {
			mediaPlayerPositionUpdater.sendMessageDelayed(new Message(), 1000);
			handlerRunning=true;
		}
	}

	public void pauseMedia() {
		if(mediaPlayer!=null && isPlayingMedia()) {
			mediaPlayer.pause();
		}
	}

	public void stopMedia() {
		if(mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	public boolean isPlayingMedia() {
		return mediaPlayer!=null?mediaPlayer.isPlaying():false;
	}

	public void playMedia() {
		if(mediaPlayer!=null) {
			mediaPlayer.start();
			startHandler();
		}
	}

	public void prepareVideo(MediaPlayerListener mediaPlayerListener, String pathname,SurfaceView surfaceView) {
		try {	
			stopMedia();
			this.mediaPlayerListener=mediaPlayerListener;
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setDataSource(pathname);
			// Preparation happens in surfaceCreated, so prepareAsync runs only once a surface
			// exists for setDisplay to attach to.
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceView.getHolder().addCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void prepareAudio(MediaPlayerListener mediaPlayerListener, String pathname) {
		try {	
			stopMedia();
			this.mediaPlayerListener=mediaPlayerListener;
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setDataSource(pathname);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MediaService(Context context) {
		super();
		this.context=context;
		types=new Hashtable<String, Integer>();
		waitingThreads=new Stack<MediaThread>();

		// reports playback position every second while playing
		mediaPlayerPositionUpdater=new Handler() {
			public void handleMessage(Message msg) {
				try {	
					if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
						// 30000 ms of 120000 ms reports 25. A zero duration throws and ends the
						// poll through the catch.
						mediaPlayerListener.positionUpdated(100 *mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration());
						mediaPlayerPositionUpdater.sendMessageDelayed(new Message(), 1000);
					}else {
						handlerRunning=false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handlerRunning=false;
				}
			}
		};

		// Entry i of the extension array is paired with entry i of the type array.
		for(int i=0;i<MEDIAS_VALID_TYPES.length;i++) {
			types.put(MEDIAS_VALID_TYPES[i],MEDIAS_TYPES[i]);
		}
	}

	public static MediaService getInstance(Context context) {
		if(instance==null) {
			instance=new MediaService(context);
		}
		return instance;
	}

	public boolean exist(String path) {
		try {
			File file=getFile(path);
			return file.exists();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public byte[] getBytes(String path) {
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] b=new byte[1000];
			if(exist(path)) {
				File file=getFile(path);
				if(file!=null) {
					FileInputStream fis=new FileInputStream(file);
					int nb;
					while((nb=fis.read(b))!=-1) {
						bos.write(b,0,nb);
					}
					fis.close();
					return bos.toByteArray();
				}else {
					return null;
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}





	private File getFile(String path) throws Exception {
		URL url=new URL(path);
		String file=url.getFile();
		File cacheDir=context.getCacheDir();
		File result=new File(cacheDir,file);
		String basePath=cacheDir.getCanonicalPath();
		String resultPath=result.getCanonicalPath();
		// Comparing canonical paths rejects any URL whose path, once segments such as .. are
		// resolved, lands outside the cache directory, or on the directory itself.
		if(!resultPath.startsWith(basePath+File.separator)) {
			throw new IOException("Media path outside cache directory: "+path);
		}
		return result;
	}
	public synchronized boolean download(String path) {
		try {
			File outputFile=getFile(path);
			File parentFile=outputFile.getParentFile();
			// An empty file is created before the download starts, so exist already reports true
			// while the download is queued or running.
			parentFile.mkdirs();
			outputFile.createNewFile();
			if(currentThread==null) {
				currentThread=new MediaThread(context,outputFile,path);
				currentThread.setPriority(MediaThread.MIN_PRIORITY);
				currentThread.start();
			}else {
				waitingThreads.push(new MediaThread(context,outputFile,path));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each MediaThread calls this as its last act, so the next queued download starts only after
	 * the current one reports.
	 */
	public synchronized void downloadFinished(int notification,String path) {
		sendNotificationIntent(notification, path);
		if(waitingThreads.empty()) {
			currentThread=null;
		}else {
			currentThread=waitingThreads.pop();
			currentThread.setPriority(MediaThread.MIN_PRIORITY);
			currentThread.start();
		}
	}

	private void sendNotificationIntent(int notification, String path) {
		Intent sendIntent=new Intent(INTENT_ACTION);
		sendIntent.putExtra(INTENT_KEY_SYSTEM_SERVICE,INTENT_SYSTEM_SERVICE_MEDIAS);
		sendIntent.putExtra(INTENT_KEY_NOTIFICATION_TYPE,notification);
		sendIntent.putExtra(INTENT_KEY_MEDIA_FILE,path);
		context.sendBroadcast(sendIntent);
	}
	public static void sendProgressIntent(Context context, String path,int current,int max) {
		Intent sendIntent=new Intent(INTENT_ACTION);
		sendIntent.putExtra(INTENT_KEY_SYSTEM_SERVICE,INTENT_SYSTEM_SERVICE_MEDIAS);
		sendIntent.putExtra(INTENT_KEY_NOTIFICATION_TYPE,INTENT_NOTIFICATION_TYPE_MEDIAS_SERVICE_PROGRESSION_CHANGED);
		sendIntent.putExtra(INTENT_KEY_MEDIA_FILE,path);
		// 50000 of 120000 bytes gives 41 percent, and because max exceeds 1000 the size text is
		// 50Ko/120Ko.
		int percent=(int)(((double)current/(double)max)*100);
		sendIntent.putExtra(INTENT_KEY_MEDIA_PROGRESS_PERCENT,percent);
		if(max>1000) {
			sendIntent.putExtra(INTENT_KEY_MEDIA_PROGRESS_SIZE,current/1000+"Ko"+"/"+max/1000+"Ko");
		}else {
			sendIntent.putExtra(INTENT_KEY_MEDIA_PROGRESS_SIZE,current+"o"+"/"+max+"o");
		}

		context.sendBroadcast(sendIntent);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mediaPlayerListener.cacheUpdated(percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("mp="+mp+" && mediaPlayer="+mediaPlayer);
		// A player that is no longer the current one is stopped and released instead of being
		// reported.
		if(mp.equals(mediaPlayer)) {
			mediaPlayerListener.prepared();
		}else {
			mp.stop();
			mp.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.prepareAsync();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayerListener.completed();
		
	}
}
