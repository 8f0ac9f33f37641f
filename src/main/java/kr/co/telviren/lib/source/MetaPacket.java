/*
 * Turns one XML metadata message into plain public fields. ParseMetaData parses the text into a
 * DOM with convertStringToXMLDocument, reads the channel from the cam elements and the event type
 * from the event elements, then picks a branch by that type to fill the GPS, environment-sensor or
 * LPR fields from the meta elements. The GPS and LPR branches pass their timestamp text to
 * setEvntDateTime, which packs it into the date and time ints that the Calendar getters rebuild.
 * Fields persist between calls, so a reused instance keeps any value that the latest message did
 * not overwrite.
 */
package kr.co.telviren.lib.source;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetaPacket {
	
	/**
	 * Holds the DOM from the latest ParseMetaData call, or null when that parse failed.
	 */
	Document xmldoc = null;
	public int ch = 0;
	/**
	 * -1 means no GPS meta has been read yet, as does sate_cnt below; a parsed value is taken from
	 * the tag text with Integer.parseInt.
	 */
	public int valid = -1;
	public String lat = "";
	public String lng = "";
	public String spd = "";
	public String gpstime = "";
	public int sate_cnt = -1;
	public String etype = "";
	/**
	 * date packs year*10000+month*100+day and time packs hour*10000+minute*100+second; only
	 * setEvntDateTime writes them, so 8:09:10 becomes 80910.
	 */
	public int date = 0;
	public int time = 0;
	
	// Sensor Packet
	public int sensor_id = 0;
	/**
	 * "--" stays until an env_sensor_live message overwrites these readings, which are kept as the
	 * raw tag text.
	 */
	public String temper = "--"; 
	public String humidity = "--"; 
	public String tvoc = "--"; 
	public String co2 = "--"; 
	public String pm25 = "--"; 
	public String pm100 = "--"; 

	
	// LPR Packet
	public String lprtime;
	/**
	 * The LPR strings are null until the LPR branch of ParseMetaData sets them.
	 */
	public String plate;
	public String platefile;
	public String lprtype;
	public String lprtypename;
	public String lprcamtype;
	public String desc;

	
	
	
	public MetaPacket()
	{
		
	}
	
	/**
	 * Rebuilds the packed date and time into a Calendar and reads the clock fields back out; the
	 * default lenient Calendar rolls overflowing values over, so time 93060 (60 seconds) comes
	 * back as 93100.
	 */
	public int getTimeInt()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		// Month is date%10000/100 minus 1 because Calendar months start at 0; the day is the last
		// two digits. With time 93005 the hour is 93005/10000 = 9, the minute 3005/100 = 30 and
		// the second 5.
		c.set(date/10000, date%10000/100 -1, date%10000%100, time/10000, time%10000/100, time%10000%100);   
		return c.get(Calendar.HOUR_OF_DAY)*10000 + c.get(Calendar.MINUTE)*100 + c.get(Calendar.SECOND);
	}
	/**
	 * Calling clear() first zeroes milliseconds and every unset field, so two calls on the same
	 * packed values compare equal.
	 */
	public Calendar getTimeIntCalendar()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date/10000, date%10000/100 -1, date%10000%100, time/10000, time%10000/100, time%10000%100);   
		return c;
	}	
	public Calendar getTimeCalendar()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date/10000, date%10000/100 -1, date%10000%100, time/10000, time%10000/100, time%10000%100);   
		return c;
	}
	
	/**
	 * Returns false when the XML does not parse or the event type is none of gps_live,
	 * env_sensor_live or LPR. ch and etype are written before that check, so they change even when
	 * the method returns false.
	 */
	public boolean ParseMetaData(String data)
	{
		xmldoc = convertStringToXMLDocument(data);
		
		if( xmldoc == null)
			return false;
		
		
		System.out.println("Root element :" + xmldoc.getDocumentElement().getNodeName());
		xmldoc.getDocumentElement().normalize();

		
		// With several cam elements, each overwrites ch and the last one wins; the ch child must
		// exist or item(0) is null and getTextContent throws.
		NodeList nList = xmldoc.getElementsByTagName("cam");
		
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			System.out.println("Current Element :" + nNode.getNodeName());

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) nNode;
				ch = Integer.parseInt(el.getElementsByTagName("ch").item(0).getTextContent());
			}
		}
		
		System.out.println("-------------event---------------");

		// etype ends up as the value of the last event element; with no event element it keeps the
		// value from an earlier call.
		nList = xmldoc.getElementsByTagName("event");
		for (int temp = 0; temp < nList.getLength(); temp++) {		  

			Node nNode = nList.item(temp);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				
				Element el = (Element) nNode;					 
				etype = el.getElementsByTagName("etype").item(0).getTextContent();
			}
			System.out.println(" etype : " + etype);
		}
		
		if( etype.equals("gps_live"))
		{

			
			System.out.println("[GPS]--------------meta--------------");
			
			nList = xmldoc.getElementsByTagName("meta");
			for (int temp = 0; temp < nList.getLength(); temp++) {		  

				Node nNode = nList.item(temp);
				System.out.println("\nCurrent Element :" + nNode.getNodeName());
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element el = (Element) nNode;					 
					// Every meta must carry all six GPS tags; a missing one makes item(0) null and
					// the NullPointerException escapes this method.
					valid = Integer.parseInt(el.getElementsByTagName("valid").item(0).getTextContent());				
					lat = el.getElementsByTagName("lat").item(0).getTextContent(); 	
					lng = el.getElementsByTagName("lng").item(0).getTextContent();
					spd = el.getElementsByTagName("spd").item(0).getTextContent(); 	
					gpstime = el.getElementsByTagName("gpstime").item(0).getTextContent();	 
					sate_cnt = Integer.parseInt(el.getElementsByTagName("sate_cnt").item(0).getTextContent());
					setEvntDateTime(gpstime);
						 

					System.out.println("[GPS]VALLID : " + valid);
					System.out.println("[GPS]LAT : " + lat);
					System.out.println("[GPS]LON : " + lng);
					System.out.println("[GPS]SPEED : " + spd);
					System.out.println("[GPS]TIME : " + gpstime);
					System.out.println("[GPS]SATE CNT : " + sate_cnt);
					
				}
			}	
			System.out.println("[GPS]----------------------------");
			
			return true;

			
			
		}
		else if( etype.equals("env_sensor_live"))
		{
			System.out.println("[env_sensor_live]--------------meta--------------");
			
			nList = xmldoc.getElementsByTagName("meta");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {		  

				Node nNode = nList.item(temp);
				System.out.println("\nCurrent Element :" + nNode.getNodeName());
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element el = (Element) nNode;					 
					// The sensor id is the only optional child; without it sensor_id is reset to 0
					// rather than left at its old value.
					NodeList itemlist = el.getElementsByTagName("id");
					if( itemlist != null && itemlist.getLength() >0)
					{
						sensor_id = Integer.parseInt(el.getElementsByTagName("id").item(0).getTextContent());	
					}
					else
					{
						sensor_id = 0;
					}
					
					temper = el.getElementsByTagName("temperature").item(0).getTextContent();
					humidity = el.getElementsByTagName("humidity").item(0).getTextContent();
					tvoc = el.getElementsByTagName("tvoc").item(0).getTextContent();
					co2 = el.getElementsByTagName("co2").item(0).getTextContent();
					// Tag names containing a dot are matched literally by getElementsByTagName.
					pm25 = el.getElementsByTagName("pm2.5").item(0).getTextContent();
					pm100 = el.getElementsByTagName("pm10.0").item(0).getTextContent();
					
					System.out.println("[env_sensor_live]sensor_id : " + sensor_id);
					System.out.println("[env_sensor_live]temper : " + temper);
					System.out.println("[env_sensor_live]humidity : " + humidity);
					System.out.println("[env_sensor_live]tvoc : " + tvoc);
					System.out.println("[env_sensor_live]co2 : " + co2);
					System.out.println("[env_sensor_live]pm25 : " + pm25);
					System.out.println("[env_sensor_live]pm100 : " + pm100);
				}
			}	
			System.out.println("[env_sensor_live]----------------------------");
			
			return true;
			
		}
		else if( etype.equals("LPR"))
		{
			System.out.println("[env_lpr]--------------meta--------------");
			
			nList = xmldoc.getElementsByTagName("meta");
			
			for (int temp = 0; temp < nList.getLength(); temp++) {		  

				Node nNode = nList.item(temp);
				System.out.println("\nCurrent Element :" + nNode.getNodeName());
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					
					Element el = (Element) nNode;					 
					lprtime = el.getElementsByTagName("lprtime").item(0).getTextContent();
					plate = el.getElementsByTagName("plate").item(0).getTextContent();
					platefile = el.getElementsByTagName("platefile").item(0).getTextContent();
					lprtype = el.getElementsByTagName("lprtype").item(0).getTextContent();
					lprtypename = el.getElementsByTagName("lprtypename").item(0).getTextContent();
					lprcamtype = el.getElementsByTagName("camtype").item(0).getTextContent();
					desc = el.getElementsByTagName("desc").item(0).getTextContent();		
					// Only the date and time derived from lprtime are kept as ints; the other LPR
					// values stay as text.
					setEvntDateTime(lprtime);
					
					
					System.out.println("[env_lpr]ch : " + ch);
					System.out.println("[env_lpr]date : " + date);
					System.out.println("[env_lpr]time : " + time);
					System.out.println("[env_lpr]plate : " + plate);
					System.out.println("[env_lpr]lprtime : " + lprtime);
					System.out.println("[env_lpr]plate : " + plate);
					System.out.println("[env_lpr]platefile : " + platefile);
					System.out.println("[env_lpr]lprtype : " + lprtype);
					System.out.println("[env_lpr]lprtypename : " + lprtypename);
					System.out.println("[env_lpr]lprcamtype : " + lprcamtype);
					System.out.println("[env_lpr]desc : " + desc);
		
				}
			}	
			System.out.println("[env_lpr]----------------------------");	
			
			return true;
			
		}
		else
		{
			return false;
			
		}
		
		
	}
	
	/**
	 * Reads fixed character positions: 0-3 year, 5-6 month, 8-9 day, 11-12 hour, 14-15 minute,
	 * 17-18 second, so any one separator character between the fields works. Text shorter than 19
	 * characters throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	private void setEvntDateTime(String eventTime )
	{

		int yy, mm, dd;
		int h, m, s;
		Calendar c = Calendar.getInstance();
		
		// These defaults from the current local clock are used only when eventTime is empty.
		yy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH) + 1;
		dd = c.get(Calendar.DAY_OF_MONTH);
		h = c.get(Calendar.HOUR_OF_DAY);
		m = c.get(Calendar.MINUTE);
		s = c.get(Calendar.SECOND);	

		
		if( eventTime.length() > 0 )
		{
			yy = Integer.parseInt(eventTime.substring(0,4));
			mm = Integer.parseInt(eventTime.substring(5,7));
			dd = Integer.parseInt(eventTime.substring(8,10));
			h = Integer.parseInt(eventTime.substring(11,13));
			m = Integer.parseInt(eventTime.substring(14,16));
			s = Integer.parseInt(eventTime.substring(17,19));
		}

		date = yy*10000 + mm*100 + dd; 
		time = h * 10000 + m * 100 + s;
		
	}
	
	/**
	 * Returns null after printing the stack trace when parsing throws, and ParseMetaData treats
	 * that null as failure.
	 */
	private static Document convertStringToXMLDocument(String xmlString)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
	
		try
		{
			// These setFeature calls ask the parser not to load external general or parameter
			// entities. A factory that rejects the features throws ParserConfigurationException,
			// which is ignored so parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support these features
		}
	
		try 
		{		 
			DocumentBuilder builder = factory.newDocumentBuilder();		 
			doc = builder.parse(new InputSource(new StringReader(xmlString)));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return doc;
	}

	
	

}
