/*
 * Reads province XML with a pull parser into an insertion-ordered map from padded province name to
 * a list of padded city names. parser walks to each province tag and hands the parser to
 * parserNewsItem, which collects city tags up to the matching province end tag, so the outer loop
 * resumes after it. Any exception yields null, and once parsing starts the finally block closes
 * the stream.
 */
package com.quaviro.fangarden.view;

import com.quaviro.tools.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvincesParser
{
	/**
	 * Four spaces are put on each side of every stored name; callers must pad lookups the same
	 * way.
	 */
	public final static String SPACE = "    ";
	
	public LinkedHashMap<String, ArrayList<String>> parser(InputStream is)
	{
		if(is == null)
			return null;
		LinkedHashMap<String, ArrayList<String>> map = null;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(is, "utf-8");

			int eventType = xmlPullParser.getEventType();

			map = new LinkedHashMap<String, ArrayList<String>>();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String nodeName = xmlPullParser.getName();

				if ("province".equals(nodeName))
				{
					// The attribute is read by position, so the XML must give the name as the
					// second attribute on both province and city elements.
					String name = xmlPullParser.getAttributeValue(1);
					
					ArrayList<String> city = parserNewsItem(xmlPullParser);
					
					map.put(SPACE+name+SPACE, city);
				}
				eventType = xmlPullParser.next();
			}

		} 
		catch (XmlPullParserException e)
		{
			LogUtil.e(e.getMessage());
			map = null;
		} 
		catch (IOException e)
		{
			LogUtil.e(e.getMessage());
			map = null;
		}
		catch(Exception e)
		{
			LogUtil.e(e.getMessage());
			map = null;
		}
		finally
		{
			try 
			{
				is.close();
			}
			catch(Exception e)
			{
				LogUtil.e(e.getMessage());
			}
		}
		return map;
	}

	private ArrayList<String> parserNewsItem(XmlPullParser xmlPullParser) throws Exception 
	{
		// Starts on the province start tag itself, which is not a city tag, so nothing is added
		// for it.
		int itemType = xmlPullParser.getEventType();

		ArrayList<String> list = new ArrayList<String>();
		
		while (itemType != XmlPullParser.END_DOCUMENT) 
		{
			if (itemType == XmlPullParser.START_TAG)
			{
				String tagName = xmlPullParser.getName();

				if ("city".equals(tagName))
				{
					String value = xmlPullParser.getAttributeValue(1);
					list.add(SPACE+value+SPACE);

				}
			} else if (itemType == XmlPullParser.END_TAG) 
			{
				String name = xmlPullParser.getName();

				if ("province".equals(name)) 
				{
					// Stops on the province end tag; the outer loop's next() then moves past it.
					break;
				}
			}
			itemType = xmlPullParser.next();
		}
		// A province with no city tags maps to an empty list.
		return list;
	}
}
