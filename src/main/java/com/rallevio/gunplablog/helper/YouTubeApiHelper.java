/*
 * Fetches video search results for a fixed search term plus an optional user query, and turns each
 * result into a YouTubeVo. Two variants call a JSON search endpoint: one adds a page of results to
 * a caller's list and returns the next page token, the other returns a new list holding the first
 * page only. A third parses an Atom XML feed with DOM and XPath, reading each entry's children by
 * element name and their attributes through getAttributeValue. Every variant builds its host
 * through DaumOpenApiHelper.apiHost, closes the stream in finally, and returns null when the
 * request or top-level parse fails.
 */
package com.rallevio.gunplablog.helper;

import com.rallevio.gunplablog.bean.YouTubeVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class YouTubeApiHelper {

	/**
	 * Adds results to the caller's list and returns the token for the next page. Returns null on
	 * failure and after the last page, so callers must check for null before asking for the next
	 * page.
	 */
	public static String getYouTubeList(String query,String pageToken, ArrayList<YouTubeVo> list){
    	// Each line read gets a trailing newline, and the whole text is then parsed as one JSON
    	// object.
    	String output="";
    	
    	String apiUrl = DaumOpenApiHelper.apiHost("https://www.googleapis.com")+"/youtube/v3/search?part=snippet&maxResults=50&order=date&key=YOUR_API_KEY&q=GUNPLA+%EA%B1%B4%ED%94%84%EB%9D%BC";
    
    	if(query != null && !"".equals(query)){
    		// The user query is appended after the fixed search terms with "+", so it narrows the
    		// search rather than replacing it. The encoder turns spaces into "+", so "rx 78" is
    		// sent as "+rx+78".
    		apiUrl = DaumOpenApiHelper.apiHost("https://www.googleapis.com")+"/youtube/v3/search?part=snippet&maxResults=50&order=date&key=YOUR_API_KEY&q=GUNPLA+%EA%B1%B4%ED%94%84%EB%9D%BC"+
    		"+"+URLEncoder.encode(query);
    	}
    	// The token is appended without encoding, exactly as received in the previous response.
    	if(pageToken != null && !"".equals(pageToken)){
    		apiUrl+="&pageToken="+pageToken;
    	}
    	
    	
    	InputStreamReader isr = null;
        try {
            URL url = new URL(apiUrl);
            // The reader decodes the response with the platform default charset.
            isr = new InputStreamReader(url.openStream());
            
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while((line = reader.readLine()) != null) {
            	output += line+"\n";
            }
            // A parse error here, or a missing items array, falls to the outer catch and returns
            // null with nothing added to the list.
            JSONObject json = new JSONObject(output);
                       
            JSONArray items = json.getJSONArray("items");
            // The last page has no nextPageToken: its items are still added and null comes back.
            String nextPageToken=json.optString("nextPageToken", null);
            
            YouTubeVo item = null;
            for (int i = 0; i < items.length(); i++) {
                try {
                	// A JSONException inside one item skips only that item; items already added
                	// stay in the list.
                	JSONObject post = items.getJSONObject(i);
             
                	JSONObject id = post.getJSONObject("id");
                	JSONObject snippet = post.getJSONObject("snippet");
                	JSONObject thumbnail = snippet.getJSONObject("thumbnails");
                	
                	// an item missing any of the three thumbnail sizes is skipped
                	thumbnail.getJSONObject("default");
                	thumbnail.getJSONObject("medium");
                	JSONObject thumbnailHigh = thumbnail.getJSONObject("high");
                	  
                  	// The watch link reuses the same videoId. The fifth and last arguments, which
                  	// the feed parser below fills with author name and duration, are left null and
                  	// 0 here.
                  	item = new YouTubeVo(id.getString("videoId"), 
                  			snippet.getString("title"), 
                  			snippet.getString("description"), 
                  			"http://www.youtube.com/watch?v="+id.getString("videoId"), 
                  			null, 
                  			thumbnailHigh.getString("url"), 
                  			0);
                  	// The list belongs to the caller, so calls made with successive tokens pile up
                  	// every page in it.
                  	list.add(item);
                 
                     
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
            
            
            return nextPageToken;
        } catch (Exception e) {
            // Items added before the failure stay in the caller's list even though null is
            // returned.
            return null;
        } finally {
            if (isr != null) try { isr.close(); } catch(Exception e) {}
        }
    	
    	
    }
    
    /**
     * Uses the same request and item mapping as the paged version but sends no page token, so it
     * returns only the first page of at most 50 results, in a new list.
     */
    public static ArrayList<YouTubeVo> getYouTubeListEx(String query){
    	String output="";
    	
    	String apiUrl = DaumOpenApiHelper.apiHost("https://www.googleapis.com")+"/youtube/v3/search?part=snippet&maxResults=50&order=date&key=YOUR_API_KEY&q=GUNPLA+%EA%B1%B4%ED%94%84%EB%9D%BC";
    	
    	if(query != null && !"".equals(query)){
    		apiUrl = DaumOpenApiHelper.apiHost("https://www.googleapis.com")+"/youtube/v3/search?part=snippet&maxResults=50&order=date&key=YOUR_API_KEY&q=GUNPLA+%EA%B1%B4%ED%94%84%EB%9D%BC"+
    		"+"+URLEncoder.encode(query);
    	}
    	ArrayList<YouTubeVo> list = new ArrayList<>();
    	
    	InputStreamReader isr = null;
        try {
            URL url = new URL(apiUrl);
            isr = new InputStreamReader(url.openStream());
            
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while((line = reader.readLine()) != null) {
            	output += line+"\n";
            }
            JSONObject json = new JSONObject(output);
                       
            JSONArray items = json.getJSONArray("items");
            YouTubeVo item = null;
            for (int i = 0; i < items.length(); i++) {
                try {
                	JSONObject post = items.getJSONObject(i);
             
                	JSONObject id = post.getJSONObject("id");
                	JSONObject snippet = post.getJSONObject("snippet");
                	JSONObject thumbnail = snippet.getJSONObject("thumbnails");
                	
                	// an item missing any of the three thumbnail sizes is skipped
                	thumbnail.getJSONObject("default");
                	thumbnail.getJSONObject("medium");
                	JSONObject thumbnailHigh = thumbnail.getJSONObject("high");
                	  
                  	item = new YouTubeVo(id.getString("videoId"), 
                  			snippet.getString("title"), 
                  			snippet.getString("description"), 
                  			"http://www.youtube.com/watch?v="+id.getString("videoId"), 
                  			null, 
                  			thumbnailHigh.getString("url"), 
                  			0);
                  	list.add(item);
                 
                     
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
            System.out.println("---");
            
            
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            if (isr != null) try { isr.close(); } catch(Exception e) {}
        }
    	
    	
    }
    
    /**
     * Reads the Atom feed into a new list; every entry becomes one YouTubeVo, even when children
     * are missing, and a missing child leaves its field null or the duration 0.
     */
    public static ArrayList<YouTubeVo> getYouTubeList(String query){
    	String apiUrl = DaumOpenApiHelper.apiHost("http://gdata.youtube.com")+"/feeds/api/videos?max-results=50&order=date&q=%EA%B1%B4%ED%94%84%EB%9D%BC";
    	
    	if(query != null && !"".equals(query)){
    		apiUrl = DaumOpenApiHelper.apiHost("http://gdata.youtube.com")+"/feeds/api/videos?max-results=50&order=date&q=%EA%B1%B4%ED%94%84%EB%9D%BC"+
    		"+"+URLEncoder.encode(query);
    	}
    	
    	
    	
    	ArrayList<YouTubeVo> list = new ArrayList<>();
    	
    	InputStreamReader isr = null;
        try {
            URL url = new URL(apiUrl);
            isr = new InputStreamReader(url.openStream());
            
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DTDs so the feed cannot pull in external entities
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ex) {
                // parser does not know the feature; keep its defaults
            }
            builderFactory.setExpandEntityReferences(false);
            // The factory is left non-namespace-aware, so node names below are compared exactly as
            // written, prefix included.
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
	        Document doc=builder.parse(new InputSource(isr));
	        XPathFactory factory=XPathFactory.newInstance();
	        XPath xPath=factory.newXPath();
	        XPathExpression expr=xPath.compile("//entry");
	        // //entry selects entry elements at any depth of the document, in document order.
	        NodeList nodelist=(NodeList)expr.evaluate(doc,XPathConstants.NODESET);
	        for (int i=0;i<nodelist.getLength();i++) {
	    	    Node node = nodelist.item(i);
	    	    String link=null;
	    	    String id = null;
	    	    String title = null;
	    	    String description = null;
	    	    String username = null;
	    	    String imageUrl = null;
	    	    YouTubeVo item = null;
	    	    int duration = 0;
	    	    // Children are scanned in document order; when an element repeats, the last one
	    	    // wins, except link, where the first href is kept.
	    	    for(int j=0;j<node.getChildNodes().getLength();j++){
	    	    	Node childNode = node.getChildNodes().item(j);
	    	    	
	    	    	if ("id".equals(childNode.getNodeName())) {
		    	    	id = childNode.getTextContent();	
		    	    }else if("title".equals(childNode.getNodeName())){
		    	    	title = childNode.getTextContent();
		    	    }else if("author".equals(childNode.getNodeName())){
		    	    	for(int k=0;k<childNode.getChildNodes().getLength();k++){
		    	    		Node subNode = childNode.getChildNodes().item(k);
		    	    		if("name".equals(subNode.getNodeName())){
		    	    			username = subNode.getTextContent();
		    	    		}
		    	    	}
		    	    }else if("content".equals(childNode.getNodeName())){
		    	    	description = childNode.getTextContent();
		    	    }else if("link".equals(childNode.getNodeName())){
		    	    	if(link==null)link=getAttributeValue(childNode.getAttributes(), "href");		    	    		    	    	
		    	    }else if("media:group".equals(childNode.getNodeName())){
		    	    	for(int k=0;k<childNode.getChildNodes().getLength();k++){
		    	    		Node subNode = childNode.getChildNodes().item(k);
		    	    		if("media:thumbnail".equals(subNode.getNodeName())){
		    	    			// When a group holds several thumbnails, the last one read is
		    	    			// kept.
		    	    			imageUrl = getAttributeValue(subNode.getAttributes(), "url");
		    	    		}else if("yt:duration".equals(subNode.getNodeName())){
		    	    			try{
		    	    				// A missing seconds attribute gives null, and parsing it
		    	    				// throws, so the duration falls back to 0; "125" gives 125.
		    	    				duration = Integer.parseInt(getAttributeValue(subNode.getAttributes(), "seconds"));
		    	    			}catch(Exception ex){
		    	    				duration = 0;
		    	    			}
		    	    		}
		    	    	}
		    	    }
	    	    	
	    	    }
        	    item = new YouTubeVo(id, title, description, link, username, imageUrl,duration);
        	    list.add(item);	    	    
        	}
        	
        	
            
            
            return list;
        } catch (Exception e) {
            // Any fetch, parse or XPath failure drops the entries already built and returns null.
            return null;
        } finally {
            if (isr != null) try { isr.close(); } catch(Exception e) {}
        }
    }
    
    /**
     * Scans the attributes in order and returns the value of the first one whose name matches
     * exactly, or null when none does; a null attList throws NullPointerException.
     */
    public static String getAttributeValue(NamedNodeMap attList,String attId) {
		for(int i=0;i<attList.getLength();i++) {
			Attr attr=(Attr)attList.item(i);
			if(attId.equals(attr.getName())) {
	            return attr.getValue();
	        }
	    }
	    return null;
	}
}
