package com.welmeza.constants;

/**
 * MEDIA_CACHE_PERIOD of 432000000 ms is 5 days. MEDIAS_TYPES runs parallel to MEDIAS_VALID_TYPES,
 * so index i of one gives the type of extension i, and both arrays must change together.
 */
public interface MediasConstants {
	
	/**
	 * The number of milliseconds before cleaning the medias deleted items
	 */
	long MEDIA_CACHE_PERIOD = 432000000L;
	/**
	 * The external directory where medias files are saved
	 */
	String MEDIAS_EXTERNAL_DIRECTORY = "BlueRSS";
	
	/**
	 * The list of file extensions for each type 
	 */
	String[] MEDIAS_VALID_TYPES = {".jpg", ".JPG", 
			".png", ".PNG", 
			".gif", ".GIF", 
			".mp4", ".MP4", 
			".m4v", ".M4V", 
			".mp3", ".MP3" };
	
	int MEDIA_TYPE_NONE = 0;
	
	int MEDIA_TYPE_VIDEO = 1;
	
	int MEDIA_TYPE_AUDIO = 2;
	
	int MEDIA_TYPE_IMAGE = 3;

	/**
	 * The types of file supported and table mapping the MEDIAS_VALID_TYPES array
	 */
	int MEDIAS_TYPES[] = {MEDIA_TYPE_IMAGE, MEDIA_TYPE_IMAGE, 
			MEDIA_TYPE_IMAGE, MEDIA_TYPE_IMAGE, 
			MEDIA_TYPE_IMAGE, MEDIA_TYPE_IMAGE, 
			MEDIA_TYPE_VIDEO, MEDIA_TYPE_VIDEO,
			MEDIA_TYPE_VIDEO, MEDIA_TYPE_VIDEO,
			MEDIA_TYPE_AUDIO, MEDIA_TYPE_AUDIO};
}
