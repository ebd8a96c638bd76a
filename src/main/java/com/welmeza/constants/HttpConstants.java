package com.welmeza.constants;

/**
 * Service identifiers are not in name order: GET_RSS is 1, GET_LINKS 2, GET_FROM_READER 3, and 0
 * means none. Status codes form a separate range in which 0 is OK and NONE is 4, so a zero status
 * and a zero service id mean different things.
 */
public interface HttpConstants {
	int HTTP_SERVICE_MAX_CONNECTION = 1;

	/**
	 * GET method
	 */
	String HTTP_METHOD_GET = "GET";

	/**
	 * POST method
	 */
	String HTTP_METHOD_POST = "POST";

	/**
	 * No http service
	 */
	int HTTP_SERVICE_NONE = 0;

	/**
	 * Identifier for getLinks
	 */
	int HTTP_SERVICE_GET_LINKS = 2;

	/**
	 * The GetLinks Uri
	 */
	String HTTP_SERVICE_GET_LINKS_URL = "http://rss-service.example:8080/service/v2/GetLinks";

	/**
	 * Identifier for getRss
	 */
	int HTTP_SERVICE_GET_RSS = 1;

	/**
	 * The GetRss Uri
	 */
	String HTTP_SERVICE_GET_RSS_URL = "http://rss-service.example:8080/service/v2/GetRss";

	/**
	 * The status code of the http response identifier
	 */
	int HTTP_STATUS_OK = 0;

	/**
	 * The status code of the http response
	 */
	int HTTP_STATUS_WRONG_URL = 1;

	/**
	 * The status code of the http response
	 */
	int HTTP_STATUS_IO_ERROR = 2;

	/**
	 * The status code of the http response
	 */
	int HTTP_STATUS_NO_DATA = 3;

	/**
	 * The status code of the http response
	 */
	int HTTP_STATUS_NONE = 4;

	/**
	 * The url paramter for http service GetLinks
	 */
	String HTTP_SERVICE_GET_LINKS_PARAMETER_URL = "url";

	/**
	 * The title paramter for http service GetRss
	 */
	String HTTP_SERVICE_GET_RSS_PARAMETER_FEED_TITLE = "feedTitle";

	/**
	 * The uri paramter for http service GetRss
	 */
	String HTTP_SERVICE_GET_RSS_PARAMETER_URL = "url";

	/**
	 * Identifier for getFromReader
	 */
	int HTTP_SERVICE_GET_FROM_READER = 3;

	/**
	 * The GetFromReader Uri
	 */
	String HTTP_SERVICE_GET_FROM_READER_URL = "http://rss-service.example:8080/service/v2/GetFromReader";

	/**
	 * The login paramter for http service GetFromReader
	 */
	String HTTP_SERVICE_GET_FROM_READER_PARAMETER_LOGIN = "login";

	/**
	 * The password paramter for http service GetFromReader
	 */
	String HTTP_SERVICE_GET_FROM_READER_PARAMETER_PASSWORD = "password";
}
