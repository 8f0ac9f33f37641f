/*
 * Receives Firebase Cloud Messaging pushes that describe device events and turns each one into an
 * alarm title and a one-line ticker text. onMessageReceived reads the date, time, channel, event
 * code and sender address from the data map. For the six event types that carry a "meta" XML
 * string, it first fills an xmlEventItems through XMLParser, which builds a DOM with
 * convertStringToXMLDocument and hands the filled item to AppMain, and then reads those fields to
 * compose the text. sendNotification then either posts a system notification or asks AppMain for
 * an in-app popup, depending on whether the app is in the foreground. Token refreshes are passed
 * to AppMain as the device ID.
 */
package com.telviRen.ParkingSystem;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.util.NetworkUtil;
import kr.co.telviren.lib.xmlEventItems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Android creates the service through the no-argument constructor, so the shown methods use the
 * service itself as the Context rather than mContext.
 */
public class GCMIntentService extends FirebaseMessagingService {

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first loads this
     * class.
     */
    public static Handler handler = new Handler();
    private Context mContext = null;
    public static final String SEND_ID="562950344192";
    int m_pbymd = 0;
    int m_pbhms = 0;

    public static final String DEBUG_TAG = "GCMIntentService";

    /**
     * Reassigned at the start of every XMLParser call, to the parsed meta document or to null when
     * parsing fails.
     */
    Document xmldoc = null;
    /**
     * Android needs this public no-argument constructor to instantiate the service.
     */
    public GCMIntentService(){
    }

    /**
     * Only stores the given context; nothing in the shown methods reads mContext.
     */
    public GCMIntentService(Context context){
        mContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        AppMain.getInstance().setDeviceID(token, true);
    }

    /**
     * Runs for each incoming push, builds strAlarm as the notification title and strTicker as its
     * text, then calls sendNotification once at the end.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(DEBUG_TAG, "From: " + message.getFrom());
        if (message.getData().size() > 0) {
            Log.d(DEBUG_TAG, "Message data payload: " + message.getData());
        }

        if (message.getNotification() != null) {
            Log.d(DEBUG_TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        // Each of these keys must be present and hold a decimal integer; a missing key passes null
        // to parseInt, which throws NumberFormatException before any notification is built.
        int yy = Integer.parseInt(message.getData().get("yy"));
        int mm = Integer.parseInt(message.getData().get("mm"));
        int dd = Integer.parseInt(message.getData().get("dd"));
        int hh = Integer.parseInt(message.getData().get("hh"));
        int mn = Integer.parseInt(message.getData().get("mn"));
        int ss = Integer.parseInt(message.getData().get("ss"));
        int ch = Integer.parseInt(message.getData().get("ch"));
        int event = Integer.parseInt(message.getData().get("event"));
        String from = message.getData().get("addr");

        String strAlarm = "";
        String strResult = "";
        String strTicker = "";

        // When the address holds a '|', only the part before the first one is kept, so
        // "dvr1|extra" becomes "dvr1".
        if (AppMain.getCharNumber(from, '|') > 0) {
            String parseInfo[] = from.split("\\|");
            from = parseInfo[0];
        }

        // These six event types carry an XML "meta" string; their strTicker is built inside this
        // block, and the later ticker branch deliberately leaves it alone.
        if (event == nEventType.eMF_EVNT_LPR || event == nEventType.eMF_EVNT_THERMAL
            || event == nEventType.eMF_EVNT_FACE
            || event == nEventType.eMF_EVNT_ENVIR_SENSOR
            || event == nEventType.eMF_EVNT_HIK_GATE
            || event == nEventType.eMF_EVNT_EXTENSION) {
            String meta = message.getData().get("meta");
            Log.d(DEBUG_TAG, "Message data meta data: " + meta);

            xmlEventItems items = new xmlEventItems();
            items.eType = event;
            // Packs the date as year*10000 + month*100 + day, giving yyyymmdd digits; the time
            // below is packed the same way, so 13:05:09 becomes 130509.
            items.eDate = (yy * 10000) + (mm * 100) + dd;
            items.eTime = (hh * 10000) + (mn * 100) + ss;
            items.eCh = ch;
            items.pAddress = from;
            // Must run before the branches below, because they read the plate, rule, values,
            // subtype and names that XMLParser writes into items.
            XMLParser(meta, items);

            if (event == nEventType.eMF_EVNT_LPR) {
                // For plate events the title is the plate followed by its type name, and the
                // ticker is only the formatted timestamp.
                strAlarm = items.lprPlate + " " + items.lprTypeName;
                strTicker = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, mn, ss);
                // Saves the latest plate and its timestamp in the private "pref" store; apply
                // writes asynchronously and does not report failure.
                SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("Plate", items.lprPlate);
                edit.putString("Date", strTicker);
                edit.apply();
            } else if (event == nEventType.eMF_EVNT_THERMAL) {
                // The title is the thermal label followed by the rule text and a closing ')'; the
                // ticker adds the channel plus the current and setting values from the XML.
                strAlarm = getResources().getString(R.string.evt_thermal) + " " + items.thermalRule + ")";
                strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s [CH:%d  %s %s  %s %s]",
                        yy, mm, dd, hh, mn, ss, strAlarm, ch,
                        getString(R.string.evt_envi_curvalue), items.thermalCurrent,
                        getString(R.string.evt_envi_setvalue), items.thermalSetting);
            } else if (event == nEventType.eMF_EVNT_FACE) {
                strAlarm = getResources().getString(R.string.evt_face);
                // %% prints a literal percent sign, so a matched_rate of 87.5 appears as
                // "(87.5%)".
                strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d %s%s (%.1f%%)]", yy, mm, dd, hh, mn, ss, strAlarm, ch, getString(R.string.txt_face_name), items.matched_name, items.matched_rate);
            } else if (event == nEventType.eMF_EVNT_ENVIR_SENSOR ) {
                String strUnit = " ";
                // eSubType was set in XMLParser from the etype name (0 temperature through 5
                // pm10.0); any other value gets the generic environment title and keeps the
                // single-space unit.
                if (items.eSubType == 0) {
                    strAlarm = getResources().getString(R.string.evt_envi_temper) + " " + items.rule + ")";
                    strUnit = "℃";
                } else if (items.eSubType == 1) {
                    strAlarm = getResources().getString(R.string.evt_envi_humidity) + " " + items.rule + ")";
                    strUnit = "%";
                } else if (items.eSubType == 2) {
                    strAlarm = getResources().getString(R.string.evt_envi_co2) + " " + items.rule + ")";
                    strUnit = "ppb";
                } else if (items.eSubType == 3) {
                    strAlarm = getResources().getString(R.string.evt_envi_tvoc) + " " + items.rule + ")";
                    strUnit = "ppm";
                } else if (items.eSubType == 4) {
                    strAlarm = getResources().getString(R.string.evt_envi_pm25) + " " + items.rule + ")";
                    strUnit = "㎍/㎥";
                } else if (items.eSubType == 5) {
                    strAlarm = getResources().getString(R.string.evt_envi_pm10) + " " + items.rule + ")";
                    strUnit = "㎍/㎥";
                } else {
                    strAlarm = getResources().getString(R.string.evt_environment);
                }
                strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s [CH:%d  %s %s%s  %s %s%s]",
                        yy, mm, dd, hh, mn, ss, strAlarm, ch,
                        getString(R.string.evt_envi_curvalue), items.curValue, strUnit,
                        getString(R.string.evt_envi_setvalue), items.setValue, strUnit);
            } else if (event == nEventType.eMF_EVNT_HIK_GATE) {
                strAlarm = getResources().getString(R.string.evt_hik_gate);
                String strMask = "";
                // When the mask element was empty, bsetmask keeps whatever value xmlEventItems
                // starts with.
                if (!items.bsetmask) {
                    strMask = getString(R.string.txt_mask) + " " + getString(R.string.txt_mask_not_worn);
                } else {
                    strMask = getString(R.string.txt_mask) + " " + getString(R.string.txt_mask_worn);
                }
                String strUnit = "℃";
                // Only the exact string "0" selects Celsius; every other unit value is shown as
                // Fahrenheit.
                if (!items.temperature_unit.equals("0")) {
                    strUnit = "℉";
                }
                // An empty name switches to the shorter format, which leaves out the face-name
                // part.
                if (items.matched_name.length() < 1) {
                    strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d %s%.1f%s %s]]", yy, mm, dd, hh, mn, ss, strAlarm, ch, getString(R.string.txt_temper), items.temperature, strUnit, strMask);
                } else {
                    strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d %s%s %s%.1f%s %s]]", yy, mm, dd, hh, mn, ss, strAlarm, ch, getString(R.string.txt_face_name), items.matched_name, getString(R.string.txt_temper), items.temperature, strUnit, strMask);
                }
            } else if (event == nEventType.eMF_EVNT_EXTENSION) {
                // Subtypes 0 to 3 come from the etype mapping in XMLParser; any other value leaves
                // strAlarm empty, and the ticker then shows only the timestamp and channel.
                if (items.eSubType == 0) {
                    strAlarm = getResources().getString(R.string.field_detection);
                } else if (items.eSubType == 1) {
                    strAlarm = getResources().getString(R.string.line_detection);
                } else if (items.eSubType == 2) {
                    strAlarm = getResources().getString(R.string.region_entrance);
                } else if (items.eSubType == 3) {
                    strAlarm = getResources().getString(R.string.region_exiting);
                }
                strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s(CH:%d)", yy, mm, dd, hh, mn, ss, strAlarm, ch);
            }
        }

        // These event types carry no XML, so only the title is chosen here and the ticker is built
        // in the next chain.
        if (event == nEventType.eMF_SYS_HDD_RECFAIL) {
            strAlarm = getResources().getString(R.string.evt_recfail);
        } else if (event == nEventType.eMF_EVNT_SENSOR) {
            strAlarm = getResources().getString(R.string.evt_sensor);
        } else if (event == nEventType.eMF_EVNT_MOTION) {
            strAlarm = getResources().getString(R.string.evt_mot);
        } else if (event == nEventType.eMF_EVNT_VLOSS) {
            strAlarm = getResources().getString(R.string.evt_vidloss);
        } else if (event == nEventType.eMF_EVNT_DISKFULL) {
            strAlarm = getResources().getString(R.string.evt_diskfull);
        }

        strResult = String.format("[%04d-%02d-%02d %02d:%02d:%02d] CH[%d] From[%s]", yy, mm, dd, hh, mn, ss, ch, from);

        // Disk events leave out the channel, per-channel events append it, and any event code not
        // listed anywhere falls through to the fixed unknown text with an empty title.
        if (event == nEventType.eMF_SYS_HDD_RECFAIL || event == nEventType.eMF_EVNT_DISKFULL) {
            strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s", yy, mm, dd, hh, mn, ss, strAlarm);
        } else if (event == nEventType.eMF_EVNT_SENSOR || event == nEventType.eMF_EVNT_MOTION || event == nEventType.eMF_EVNT_VLOSS) {
            strTicker = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s(CH:%d)", yy, mm, dd, hh, mn, ss, strAlarm, ch);
        } else if (event == nEventType.eMF_EVNT_LPR || event == nEventType.eMF_EVNT_THERMAL
                || event == nEventType.eMF_EVNT_FACE
                || event == nEventType.eMF_EVNT_ENVIR_SENSOR
                || event == nEventType.eMF_EVNT_HIK_GATE
                || event == nEventType.eMF_EVNT_EXTENSION) {
            //do nothing. because in this case, strTicker variable was assigned value already.
        } else {
            strTicker = "UnKnown Push Message";
        }

        // Passes the service itself as the context; the channel is appended again inside
        // sendNotification.
        sendNotification(this, strAlarm, strTicker, ch);
    }

    /**
     * Fills items from the meta XML according to items.eType, setting reqType from 1 to 6 and
     * choosing src_tag, the element name whose occurrences the loop below reads. If parsing fails
     * it returns at once, so items keeps only the values set by the caller and is not published to
     * AppMain.
     */
    private void XMLParser(String meta, xmlEventItems items) {
        xmldoc = convertStringToXMLDocument(meta);
        if (xmldoc == null)
            return;

        String src_tag = "";
        // Merges adjacent text nodes, so each getTextContent call below returns the whole value of
        // an element.
        xmldoc.getDocumentElement().normalize();

        System.out.println("Root element :" + xmldoc.getDocumentElement().getNodeName());

        if (items.eType == nEventType.eMF_EVNT_LPR) {
            items.reqType = 1;
            src_tag = "lpr";
        } else if (items.eType == nEventType.eMF_EVNT_THERMAL) {
            items.reqType = 2;
            src_tag = "thermal";
        } else if (items.eType == nEventType.eMF_EVNT_FACE) {
            items.reqType = 3;
            src_tag = "meta";
        } else if (items.eType == nEventType.eMF_EVNT_ENVIR_SENSOR) {
            items.reqType = 4;
            // For environment events the element name to read comes from the text of the first
            // etype inside the first event element, for example "humidity". Without an event
            // element src_tag stays empty and the loop matches no elements.
            NodeList nodeEvent = xmldoc.getElementsByTagName("event");
            Node eventNode = nodeEvent.item(0);
            if (eventNode != null) {
                Element eventRoot = (Element) eventNode;
                // The event element must contain an etype child; item(0) returns null otherwise.
                src_tag = eventRoot.getElementsByTagName("etype").item(0).getTextContent();
            }
            xmldoc.getElementsByTagName("meta");
            // the rule is read from the event element
            if (eventNode != null) {
                Element eventRoot = (Element) eventNode;
                // The rule is read from the same first event element and is stored before the loop
                // runs.
                items.rule = eventRoot.getElementsByTagName("rule").item(0).getTextContent();
            }
        } else if (items.eType == nEventType.eMF_EVNT_HIK_GATE) {
            items.reqType = 5;
            src_tag = "meta";
        } else if (items.eType == nEventType.eMF_EVNT_EXTENSION) {
            items.reqType = 6;
            src_tag = "meta";
            // Maps the etype text to eSubType 0 to 3; an empty or unrecognised etype leaves
            // eSubType unchanged.
            NodeList nodeEvent = xmldoc.getElementsByTagName("event");
            Node eventNode = nodeEvent.item(0);
            if (eventNode != null) {
                Element eventRoot = (Element) eventNode;
                String etype = eventRoot.getElementsByTagName("etype").item(0).getTextContent();
                if (etype.length() > 0) {
                    if (etype.equals("field_detection")) {
                        items.eSubType = 0;
                    } else if (etype.equals("line_detection")) {
                        items.eSubType = 1;
                    } else if (etype.equals("region_entrance")) {
                        items.eSubType = 2;
                    } else if (etype.equals("region_exiting")) {
                        items.eSubType = 3;
                    }
                }
            }
        }
        // The optional xml element must hold a time child whose part after the first '.' is a
        // whole number of milliseconds. For example "12:30:45.250" sets eMilsec to 250 and
        // eTimestamp to NetworkUtil.getTimeMilli(eDate, eTime) + 250. A time with no '.' leaves
        // both fields unset.
        Node node = xmldoc.getElementsByTagName("xml").item(0);
        if (node != null) {
            Element root = (Element) node;
            String timestap = root.getElementsByTagName("time").item(0).getTextContent();
            if (timestap != null) {
                String[] data = timestap.split("\\.");
                if (data.length > 1) {
                    items.eMilsec = Integer.parseInt(data[1]);
                    items.eTimestamp = NetworkUtil.getTimeMilli(items.eDate, items.eTime) + items.eMilsec;
                }
            }
        }

        // Collects every element named src_tag in document order; each match overwrites the same
        // fields, so the last one wins.
        NodeList nList = xmldoc.getElementsByTagName(src_tag);

        System.out.println("----------------------------");

        for (int temp = 0; temp < nList.getLength(); temp++) {

            Node nNode = nList.item(temp);

            System.out.println("\nCurrent Element :" + nNode.getNodeName());

            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) nNode;

                if( items.eType == nEventType.eMF_EVNT_LPR){
                    // plate, type and typename must each be present; desc is optional and becomes
                    // an empty string when absent.
                    items.lprPlate = eElement.getElementsByTagName("plate").item(0).getTextContent();
                    items.lprType = eElement.getElementsByTagName("type").item(0).getTextContent();
                    // This one type string is stored as "0" before typename is read; every other
                    // type is kept as received.
                    if(items.lprType.equals("-4306948")) {
                        items.lprType = "0";
                    }
                    items.lprTypeName = eElement.getElementsByTagName("typename").item(0).getTextContent();
                    if( eElement.getElementsByTagName("desc").item(0) != null)
                        items.lprDesc = eElement.getElementsByTagName("desc").item(0).getTextContent();
                    else
                        items.lprDesc = "";

                    System.out.println("PLATE : " + items.lprPlate);
                    System.out.println("TYPE : " + items.lprType);
                    System.out.println("TYPE NAME: " + items.lprTypeName);
                    System.out.println("LPR DESC : " + items.lprDesc);
                }
                else if( items.eType == nEventType.eMF_EVNT_THERMAL) {
                    // The thermal element must contain type, setting, current and rule children.
                    items.thermalType = eElement.getElementsByTagName("type").item(0).getTextContent();
                    items.thermalSetting = eElement.getElementsByTagName("setting").item(0).getTextContent();
                    items.thermalCurrent = eElement.getElementsByTagName("current").item(0).getTextContent();
                    items.thermalRule = eElement.getElementsByTagName("rule").item(0).getTextContent();

                    System.out.println("TYPE : " + items.thermalType);
                    System.out.println("SETTING : " + items.thermalSetting);
                    System.out.println("CURRENT: " + items.thermalCurrent);
                    System.out.println("RULE : " + items.thermalRule);
                } else if( items.eType == nEventType.eMF_EVNT_FACE) {
                    // An empty matched string leaves nMatched as it was, while an empty db_id or
                    // name is replaced by a localized placeholder, so the face ticker always shows
                    // some name.
                    String strMatched = eElement.getElementsByTagName("matched").item(0).getTextContent();
                    if (strMatched.length() > 0) {
                        items.nMatched = Integer.parseInt(strMatched);
                    }
                    items.matched_group = eElement.getElementsByTagName("db_id").item(0).getTextContent();
                    if (items.matched_group.length() <= 0) {
                        items.matched_group = getString(R.string.txt_no_group);
                    }
                    items.matched_name = eElement.getElementsByTagName("name").item(0).getTextContent();
                    if (items.matched_name.length() <= 0) {
                        items.matched_name = getString(R.string.txt_no_name);
                    }
                    items.matched_url = eElement.getElementsByTagName("url").item(0).getTextContent();
                    String strRate = eElement.getElementsByTagName("matched_rate").item(0).getTextContent();
                    if (strRate.length() > 0) {
                        // The rate arrives in tenths, and the cast to double happens before the
                        // division, so "875" becomes 87.5.
                        items.matched_rate = (double) Integer.parseInt(strRate) / 10;
                    }
                    items.ext1 = eElement.getElementsByTagName("ext1").item(0).getTextContent();
                    items.ext2 = eElement.getElementsByTagName("ext2").item(0).getTextContent();
                    items.ext3 = eElement.getElementsByTagName("ext3").item(0).getTextContent();
                    items.ext4 = eElement.getElementsByTagName("ext4").item(0).getTextContent();
                    items.ext5 = eElement.getElementsByTagName("ext5").item(0).getTextContent();

                    System.out.println("DATE TIME : " + items.eDateTime);
                    System.out.println("CH : " + items.eCh);
                    System.out.println("NAME : " + items.matched_name);
                    System.out.println("GROUP : " + items.matched_group);
                    System.out.println("RATE : " + items.matched_rate);
                    System.out.println("URL : " + items.matched_url);
                    System.out.println("INFO1 : " + items.ext1);
                    System.out.println("INFO2 : " + items.ext2);
                    System.out.println("INFO3 : " + items.ext3);
                    System.out.println("INFO4 : " + items.ext4);
                    System.out.println("INFO5 : " + items.ext5);
                } else if( items.eType == nEventType.eMF_EVNT_ENVIR_SENSOR) {
                    // The names must match exactly, including "pm2.5" and "pm10.0"; any other
                    // element name leaves eSubType unchanged.
                    if (src_tag.equals("temperature")) {
                        items.eSubType = 0;
                    } else if (src_tag.equals("humidity")) {
                        items.eSubType = 1;
                    } else if (src_tag.equals("co2")) {
                        items.eSubType = 2;
                    } else if (src_tag.equals("tvoc")) {
                        items.eSubType = 3;
                    } else if (src_tag.equals("pm2.5")) {
                        items.eSubType = 4;
                    } else if (src_tag.equals("pm10.0")) {
                        items.eSubType = 5;
                    }
                    items.curValue = eElement.getElementsByTagName("current").item(0).getTextContent();
                    items.setValue = eElement.getElementsByTagName("setting").item(0).getTextContent();

                    System.out.println("SUBTYPE : " + src_tag);
                    System.out.println("CUR : " + items.curValue);
                    System.out.println("SET : " + items.setValue);
                    System.out.println("RULE : " + items.rule);
                } else if( items.eType == nEventType.eMF_EVNT_HIK_GATE) {
                    String strMatched = eElement.getElementsByTagName("matched").item(0).getTextContent();
                    if (strMatched.length() > 0) {
                        items.nMatched = Integer.parseInt(strMatched);
                    }
                    items.matched_name = eElement.getElementsByTagName("name").item(0).getTextContent();
                    String strTemper = eElement.getElementsByTagName("temperature").item(0).getTextContent();
                    if (strTemper.length() > 0) {
                        // The temperature arrives in thousandths of a degree, so "36500" becomes
                        // 36.5.
                        items.temperature = Double.parseDouble(strTemper) / 1000.0;
                    }
                    String strMask = eElement.getElementsByTagName("mask").item(0).getTextContent();
                    if (strMask.length() > 0) {
                        // Only "1" counts as wearing a mask; an empty value keeps the previous
                        // flag.
                        items.bsetmask = strMask.equals("1") ? true : false;
                    }
                    // temperature_unit must be present, because onMessageReceived calls equals on
                    // it.
                    items.temperature_unit = eElement.getElementsByTagName("temperature_unit").item(0).getTextContent();
                    items.picturesNumber = eElement.getElementsByTagName("picturesNumber").item(0).getTextContent();
                } else if( items.eType == nEventType.eMF_EVNT_EXTENSION) {
                    // detection must contain integer text, or parseInt throws.
                    items.detection = Integer.parseInt(eElement.getElementsByTagName("detection").item(0).getTextContent());

                    System.out.println("SUBTYPE : " + items.eSubType);
                    System.out.println("DETECTION : " + items.detection);
                }
            }
        }
        System.out.println("----------------------------");
        // Publishes the filled item whenever the document parsed, even when no element matched
        // src_tag.
        AppMain.getInstance().setXmlLatestEvent( items);
    }

    /**
     * Uses a factory with default settings; malformed or missing input throws inside the try
     * block, and the exception is printed and turned into a null return.
     */
    private static Document convertStringToXMLDocument(String xmlString)
    {
//Parser that produces DOM object trees from XML content
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try
        {
            //Create DocumentBuilder with default configuration
            DocumentBuilder builder = factory.newDocumentBuilder();

            //Parse the content to Document object
            return builder.parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a notification titled with the app name and the event title, with the channel
     * appended to the text. It posts the notification only when the app is not in the foreground;
     * otherwise it shows AppMain's popup.
     */
    private void sendNotification(Context context, String title, String msg, int ch)
    {

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder nBuilder = null;

        // Android 8 and later require a channel. Creating it on every message is harmless, because
        // an existing channel with the same id keeps its user-set behaviour and only its name is
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.default_notification_channel_name), importance);
            notificationManager.createNotificationChannel(notificationChannel);
            nBuilder = new Notification.Builder(context, getString(R.string.default_notification_channel_id));
        } else {
            nBuilder = new Notification.Builder(context);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a service context, and SINGLE_TOP
        // reuses a MainActivity that is already on top instead of stacking a new one.
        intent.putExtra("EVENTCONNECT",2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are refreshed; Android 12 and later require a mutability
        // flag, supplied here as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
//         R.raw.siren은 모듈에 있다.
        Uri defaultSoundUri = Uri.parse("android.resource://kr.co.telviren.lib/" + R.raw.siren);

        // Auto-cancel removes the notification once it is tapped and MainActivity opens.
        nBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString( R.string.app_name) +" [" + title + "]")
                .setContentText(msg + "[CH:" + ch + "]" )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        String pkgname = AppMain.getInstance().getPackageName();
        if( AppMain.isForegroundApp(context, pkgname) == false) {
            // The id is whole seconds since the epoch, so two events in the same second replace
            // each other, while later events stack as separate notifications.
            notificationManager.notify((int) (System.currentTimeMillis() / 1000), nBuilder.build());
            AppMain.getInstance().setPushStatus(true);
        }else {
            // In the foreground no system notification is posted and the push status is not
            // changed; the popup receives only the title.
            AppMain.getInstance().notiPopup(title);
        }
    }
}
