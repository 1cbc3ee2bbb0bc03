/*
 * Downloads a published spreadsheet as HTML, extracts its table cells with regular expressions and
 * turns the rows into posts held in parallel arrays. parse fetches the page, joins its lines and
 * decodes a few entities, then collects every cell into one flat list that it reads back at fixed
 * offsets per row. Only rows whose category appears in Arrays.Category are kept. The normal path
 * publishes the arrays and the per-category index lists to Arrays and saves the first post date to
 * a cache file that loadLastUpdated reads. The broadcast path fills only the Service arrays.
 */
package com.brireto.gotnews;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSParser {
	
	public enum ParserResult {
	    OK, NET_ERROR, PARSE_ERROR
	}
	
	/**
	 * One list per entry of Arrays.Category, in the same order, holding indices into the post
	 * arrays.
	 */
	private ArrayList<ArrayList<Integer>> CategoryPostAssoc;
	
	
	/**
	 * Cache-directory file whose first line is a date in dd/MM/yyyy HH:mm:ss, UTC.
	 */
	final private String lastUpdatedFileName	= "data-lastupdated.cfg";
	
	/**
	 * Starts as OK, and parse only ever sets it to NET_ERROR or PARSE_ERROR.
	 */
	private ParserResult result = ParserResult.OK;
	
	private String[] PostTitle 			= null; 
	private String[] PostSource 		= null;
	private String[] PostURL			= null;
	private String[] PostDescription	= null;
	private String[] PostThumbnail		= null;
	private Date[] PostDateTime			= null;
	
	public ParserResult getResult() {
		return result;
	}
		
	/**
	 * Returns null when the file is missing, when its first line is absent or empty, or when the
	 * date does not parse. It uses the same pattern and zone as saveLastUpdated, so the round trip
	 * matches.
	 */
	public Date loadLastUpdated(Context context) {
		Date date = null;
		
		File f = new File(context.getCacheDir(), lastUpdatedFileName);
		
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String dateString = null;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					
				dateString = reader.readLine();
				
				if (dateString != null) {
					try {
						if (!dateString.equals("")) date = sdf.parse(dateString);
					} catch (ParseException e) { }
				}
				
				reader.close();
			} catch (IOException e) {
				Log.e("Parser", "Could not load 'last-updated' file.", e);
			}
		} else Log.w("Parser", "'last-updated' file doesn't exist.");
		
		return date;
	}


    public void parse(Context context) {
    	parse(context, false);
    }
	
    /**
     * forBroadcast selects the system property that supplies the URL and the set of Arrays fields
     * that receives the results.
     */
    public void parse(Context context, boolean forBroadcast){
    	
        try {
        	URL GoogleDocsRss = null;
        	if (forBroadcast == false){
        		GoogleDocsRss = new URL(System.getProperty("gotnews.spreadsheet.url", "https://docs.google.com/spreadsheets/d/YOUR_SPREADSHEET_ID/pubhtml"));
        	}else {
        		GoogleDocsRss = new URL(System.getProperty("gotnews.service.spreadsheet.url", "https://docs.google.com/spreadsheets/d/YOUR_SERVICE_SPREADSHEET_ID/pubhtml"));
        	}
			//Init connection
			HttpURLConnection connection = (HttpURLConnection)GoogleDocsRss.openConnection();
			// A timeout surfaces as an IOException, which the handlers below map to NET_ERROR.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
	        
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {        			
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				
				StringBuilder buffer = new StringBuilder();
				
				String line = null;
				int lineCount = 0;
				try {
					while ((line = reader.readLine()) != null) {
						// Lines are joined with no separator, so the whole page becomes one line.
						// The patterns, whose dots do not match line breaks, can then span what
						// were separate lines.
						buffer.append(line);
						lineCount++;
					}
				} finally {
					reader.close();
				}
				
				String html = buffer.toString();
				
				//Create regex patterns
				Pattern trPattern = Pattern.compile("<tr.*?>(.*?)</tr>");
				Pattern tdPattern = Pattern.compile("<td.*?>(.*?)</td>");
				Pattern aPattern = Pattern.compile("<a.*?>(.*?)</a>");
				Pattern divPattern = Pattern.compile("<div.*?>(.*?)</div>");
				
				
				ArrayList<String> matches = new ArrayList<String>();
				Matcher trMatcher, tdMatcher, aMatcher, divMatcher;
				
				html = html.replaceAll("&#39;", "'");
				html = html.replaceAll("&amp;", "&");
				html = html.replaceAll("&quot;", "\"");
				html = html.replaceAll("&lt;", "<");
				html = html.replaceAll("&gt;", ">");
			

				//Extract trs
				int tdCount = 0;
				int trCount = 0;
				trMatcher = trPattern.matcher(html);
				while(trMatcher.find() == true){
					String trContents = trMatcher.group(1);

					trCount++;
					
					//Extract tds
					tdMatcher = tdPattern.matcher(trContents);
					int cellCount = 0;
					while (tdMatcher.find() == true){
						String tdContents = tdMatcher.group(1);

						cellCount++;
						
						//Extract a or div or direct data
						aMatcher = aPattern.matcher(tdContents);
						divMatcher = divPattern.matcher(tdContents);
						// A cell containing an anchor yields the anchor text, otherwise a div's
						// content, otherwise the raw cell. Either way each cell adds exactly one
						// entry to matches.
						if (aMatcher.find() == true)
							tdContents = aMatcher.group(1);
						else if (divMatcher.find() == true)
							tdContents = divMatcher.group(1);


						matches.add(tdContents);
					}
					// tdCount is fixed by the first row that has any cells, and the offsets below
					// assume every row has that many.
					if (tdCount==0) tdCount = cellCount;
				}
				
				// With no rows, or fewer than five cells per row, the result is PARSE_ERROR and
				// Arrays stays untouched.
				if (trCount == 0 || tdCount == 0 || tdCount < 5) {        				
					result = ParserResult.PARSE_ERROR;
				} else {					
					
					//Refactor data in arrays
					int postCount = trCount - 2;
					
					//Initialize arrays
					PostTitle 			= new String[postCount];
					PostSource 			= new String[postCount];
					PostDescription 	= new String[postCount];
					PostThumbnail 		= new String[postCount];
					PostURL 			= new String[postCount];
					PostDateTime		= new Date[postCount];
					
					CategoryPostAssoc = new ArrayList<ArrayList<Integer>>();
					CategoryPostAssoc.ensureCapacity(Arrays.Category.size());				
					for (int i=0; i<Arrays.Category.size(); i++)
						CategoryPostAssoc.add(new ArrayList<Integer>());
					
				    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					//Start i with 1 because we should skip the first row
					int nPost = 0;
					// Reads rows 1 through trCount-2, so the first and last rows are skipped.
					// Example: with 7 cells per row, row 2 starts at Offset 14, with the category
					// at 14, title 15, source 16, URL 17, thumbnail 18, description 19 and date
					// 20.
					for (int i=1; i<=postCount; i++) {
						int Offset = i*tdCount;
						//Category:
						//If category found
						String Category = matches.get(Offset);
						int CategoryPos = Arrays.Category.indexOf(Category);
						
						// Rows with an unknown category are dropped. nPost counts only the kept
						// rows, so array slots from nPost upward stay null.
						if (CategoryPos != -1) {
							//Retrieve and save record
							PostTitle[nPost] 			= matches.get(Offset+1);
							PostSource[nPost] 			= matches.get(Offset+2);
							PostURL[nPost] 				= matches.get(Offset+3);
							PostThumbnail[nPost]		= matches.get(Offset+4);
							PostDescription[nPost] 		= matches.get(Offset+5);
							
							String datetime = matches.get(Offset+6); 
							//Convert datetime
							try{
								// An empty or unparsable date is stored as null rather than
								// rejecting the row.
								if (datetime != null && !datetime.equals("")){
									PostDateTime[nPost] = sdf.parse(datetime);
								}
								else{
									PostDateTime[nPost] = null;
								}
							}catch(ParseException e){
								PostDateTime[nPost] = null;
							}
						
							
							//Add the post to this category
							CategoryPostAssoc.get(CategoryPos).add(nPost);
							
							nPost++;
						}
						
					}
					
					// Only this path replaces the per-category index lists and rewrites the
					// last-updated file.
					if (forBroadcast == false){
						//Copy data from temp arrays to final arrays
						Arrays.PostTitle 			= PostTitle;
						Arrays.PostSource 			= PostSource;
						Arrays.PostURL 				= PostURL;
						Arrays.PostThumbnail 		= PostThumbnail;
						Arrays.PostDescription 		= PostDescription;
						Arrays.PostDateTime  		= PostDateTime;
						Arrays.CategoryPostAssoc    = CategoryPostAssoc; 
						saveLastUpdated(context);
					}else{
						Arrays.PostTitleService 	 = PostTitle;
						Arrays.PostSourceService 	 = PostSource;
						Arrays.PostURLService    	 = PostURL;
						Arrays.PostThumbnailService  = PostThumbnail;
						Arrays.PostDescriptionService= PostDescription;
						Arrays.PostDateTimeService 	 = PostDateTime;
					}
				}
			} else result = ParserResult.NET_ERROR;
		} catch (UnknownHostException e) {				
			result = ParserResult.NET_ERROR;
			Log.w("Parser", e);
		} catch (MalformedURLException e) {
			result = ParserResult.NET_ERROR;
			Log.w("Parser", e);
		} catch (IOException e) {
			result = ParserResult.NET_ERROR;
			Log.w("Parser", e);
		}
    }
	
	/**
	 * Overwrites the file with the first non-null date in Arrays.PostDateTime. If there are no
	 * dates, the file keeps its previous content.
	 */
	public void saveLastUpdated(Context context) {
		int index = -1;
		
		for (int i = 0; Arrays.PostDateTime != null && i < Arrays.PostDateTime.length; i++) {
			if (Arrays.PostDateTime[i] != null) {
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			try {
				FileWriter writer = new FileWriter(new File(context.getCacheDir(), lastUpdatedFileName), false);
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				writer.write(sdf.format(Arrays.PostDateTime[index]));
				writer.close();
			} catch (IOException e) {
				Log.e("Parser", "Could not save 'last-updated' file.", e);
			}
		}
	}

}
