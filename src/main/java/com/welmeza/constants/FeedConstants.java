package com.welmeza.constants;

/**
 * Contains all the constant define to parse or write a feed
 * <p>
 * Also contains some sample tags
 * <p>
 * ATOM
 * 
 * <pre>
 *  <!-- main channel -->
 * <feed>
 * 
 *   <title>Example Feed</title>
 *  
 *   <!-- alternative link -->
 *   <link rel="alternate" href="..."/>
 * 
 *   <!-- self link -->
 *   <link rel="self" href="..." />
 * 
 *   <!-- feed update date --> 
 *   <updated>2003-12-13T18:30:02Z</updated>
 *  
 *   <subtitle>...</subtitle> <!-- feed description -->
 * 
 *   <!-- item list -->
 *   <entry>
 *     
 *     <title>...</title> <!-- item title -->
 *     
 *     <!-- link -->
 *     <link rel="alternate" href="..."/> 
 * 
 *     <id>tag:example.com,2003:3</id> <!-- item guid -->
 *    
 *     <summary>...</summary> <!-- item description -->
 *     
 *     <content>...</content> <!-- item long description -->
 *     
 *     <!-- item update date --> 
 *     <updated>2003-12-13T18:30:02Z</updated>
 *     
 *   </entry>
 * 
 *   <!--more entries...--> 
 * 
 * </feed>
 * </pre>
 * 
 * RSS
 * 
 * <pre>
 * <?xml version="1.0"?>
 * <!-- Root RSS element -->
 * <rss version="2.0">
 * 
 *   <!-- main channel -->
 *   <channel> 
 * 
 *     <title>...</title> <!-- feed title -->
 * 
 *   	<link>...</link> <!-- web address -->
 * 
 *     <!-- feed update date --> 
 *   	<pubDate>2003-12-13T18:30:02Z</pubDate>
 * 
 *     <description>...</description> <!-- feed description -->
 *
 *     <!-- RSS spec 2.0
 *     <image> <!-- feed image -->
 *     	
 * 	 	<url>...</url> <!-- image address -->
 * 
 *       <title>...</title> <!-- image title -->
 * 
 *       <link>...</link> <!-- web address -->
 * 
 *     </image>
 *      -->
 *     <!-- item list -->  
 *     <item>
 * 		
 *       <title>...</title> <!-- item title -->
 * 
 *       	<link>...</link> <!-- web address -->
 * 
 *       	<description>...</description> <!-- item description -->
 * 
 *        <!-- item update date --> 
 *       	<pubDate>Wed, 15 Dec 2010 14:01:45 CET</pubDate>
 * 		
 *       	<guid>...</guid> <!-- item guid -->
 * 
 *     </item>
 * 
 *     <!--more items...-->
 *   
 *   </channel>
 * </rss>
 * 
 * </pre>
 */

public interface FeedConstants {
    /**
     * The entries tag name
     */
    String FEED_ENTRIES_TAG_NAME = "items";
    /**
     * The item tag name
     */
    String FEED_ITEM_TAG_NAME = "item";
    /**
     * The title name tag
     */
    String FEED_TITLE_TAG_NAME = "title";
    /**
     * The description tag name of an item or a feed
     */
    String FEED_DESCRIPTION_TAG_NAME = "description";
    /**
     * The date tag name of an item or a feed
     */
    String FEED_DATE_TAG_NAME = "date";
    /**
     * The updated date tag name of an item or a feed
     */
    String FEED_UPDATED_DATE_TAG_NAME = "updated";
    /**
     * The subtitle tag name (an Atom feed's description)
     */
    String FEED_SUBTITLE_TAG_NAME = "subtitle";
    /**
     * The link tag name of an item or a feed
     */
    String FEED_LINK_TAG_NAME = "link";
    /**
     * The link attr tag name for the type
     */
    String FEED_LINK_ATTR_TYPE_REL = "rel";
    /**
     * The link attr tag value for the url
     */
    String FEED_LINK_ATTR_TYPE_HREF = "href";
    /**
     * The link attr tag value for the alternate page
     */
    String FEED_LINK_ATTR_VALUE_ALTERNATE = "alternate";
    /**
     * The link attr tag value for the enclusure
     */
    String FEED_LINK_ATTR_VALUE_ENCLOSURE = "enclosure";
    /**
     * The media group tag name
     */
    String FEED_MEDIA_GROUP_TAG_NAME = "media:group";
    /**
     * The content tag name
     */
    String FEED_CONTENT_TAG_NAME = "content";
    /**
     * The summary tag name
     */
    String FEED_SUMMARY_TAG_NAME = "summary";
    /**
     * The media tag name
     */
    String FEED_MEDIAS_TAG_NAME = "medias";
    /**
     * The media attr tag value for the url
     */
    String FEED_MEDIA_ATTR_TYPE_URL = "url";

}
