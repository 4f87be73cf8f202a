/*
 * Builds the timed note events for one song and hands them out one by one during playback. Events
 * come either from a .ibn property-list file in the app's files directory, whose "2.0" data entry
 * is DES-decrypted into a second property list, or from a LookupTables table chosen by the song
 * title. Each event is a HashMap with time in ticks, seconds, action and note. A caller sets the
 * start time and marks the sequence active, then repeatedly checks isDue, reads currentEvent and
 * calls advance; events become due early by the fall time.
 */
package com.dalvatra.ibone;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

public final class SongSequence {
	private String fileName;
	private ArrayList events;
	/**
	 * -1 means playback has not started; the constructor leaves it at -1 until setStartTime.
	 */
	private long startTime = -1;
	/**
	 * This is the index of the next event to deliver; it equals events.size() once every event is
	 * consumed.
	 */
	private int currentIndex;
	private float prepBeats;
	private Boolean active;	
	private int tempo;
    private int ticksPerQuarterNote;

    public SongSequence(Context context, Song aSong)
	{
		startTime = 0;
		currentIndex = 0;
		prepBeats = aSong.getPrepBeats();

		
		fileName = aSong.getFilename();
		// Only names ending in .ibn are read from storage. A null name or any other name goes to
		// the built-in tables.
		if (fileName != null && fileName.endsWith(".ibn")) {
			events = new ArrayList();
			loadFromFile(context, fileName);
		} else {
			events = new ArrayList();
			loadFromSong(aSong);
		}
		startTime = -1;
		active = false;
	}
	
	private void loadFromFile(Context context, String name) {
	    String filesDir = context.getFilesDir().toString();
	    File file = new File(filesDir, name);
	    NSDictionary rootObject = new NSDictionary();
	    String version = "";
	    try (final FileInputStream fis = new FileInputStream(file)) {

	         final BufferedInputStream bis = new BufferedInputStream( fis );

	         rootObject = (NSDictionary) PropertyListParser.parse(bis);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		version = version + rootObject.objectForKey("formatVersion").toString();
		// The encrypted song data sits under the key "2.0" of the outer property list.
		NSData bytesString = (NSData)rootObject.objectForKey("2.0");
		byte[] bytes = bytesString.bytes();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
           // Create a DES key
           SecretKeySpec key = new SecretKeySpec("YOUR_KEY".getBytes("ASCII"), "DES");

           // Create a stream cipher
           DesStreamCipher cipher = new DesStreamCipher(this, key);
           
           InputStream inputStream = new ByteArrayInputStream(bytes);
           // The decrypted bytes collect in outputStream. An exception here is dropped, and
           // whatever bytes were written so far are parsed next.
           cipher.decryptStream(inputStream, outputStream);
           
        } catch (Exception e)
        {
        	
        }
        byte[] bytes2 = outputStream.toByteArray();
        
        try {
	         // If this parse fails, rootObject still holds the outer dictionary.
	         rootObject = (NSDictionary) PropertyListParser.parse(new ByteArrayInputStream(bytes2));
        } catch (Exception e) {
	    	e.printStackTrace();
	    }
        // The tempo is in microseconds per quarter note, as the seconds formula in loadFromSong
        // relies on.
        tempo = ((NSNumber)rootObject.objectForKey("tempo")).intValue();
        ticksPerQuarterNote = ((NSNumber)rootObject.objectForKey("ticksPerQuarterNote")).intValue();

        NSArray songEvents = (NSArray)rootObject.objectForKey("songEvents");
        for (NSObject songEvent : songEvents.getArray()) {
        	NSDictionary eventDict = (NSDictionary)songEvent;

        	HashMap event = new HashMap();

        	event.put("time", ((NSNumber)eventDict.objectForKey("time")).intValue());
        	// File events carry precomputed seconds and, unlike table events, get no duration
        	// entry.
        	event.put("seconds", (float)((NSNumber)eventDict.objectForKey("seconds")).doubleValue());
        	event.put("action", ((NSNumber)eventDict.objectForKey("action")).intValue());
        	event.put("note", ((NSNumber)eventDict.objectForKey("note")).intValue());
            
    		events.add(event);
        }
    }
	
	private void loadFromSong(Song aSong) {
        
        // In a table, row 0 column 2 holds ticks per quarter note, row 1 column 2 holds the tempo,
        // and events start at row 2. Zarathustra rows are time, milliseconds, action, note; the
        // other tables' rows are time, action, note.
        int[][] table = null;
        boolean usesModernTable = false;
        int transposition = 0;
        
        if (aSong != null)
        	transposition = aSong.getTransposition();
        
        String name = aSong.getTitle();
        int tableLen = 0;
        
        if (name.equals("2001: Also Sprach Zarathustra")) {
        	table = LookupTables.zarathustraTable;
        	usesModernTable = true;
        } else if (name.equals("Air (on a G string)")) {
	   		table = LookupTables.airTable;
	   	} else if (name.equals("Greensleeves")) {
	   		table = LookupTables.greensleevesTable;
	   	} else if (name.equals("Guantanamera")) {
	   		table = LookupTables.guantanameraTable;
	   	} else if (name.equals("Ride of the Valkyries")) {
	   		table = LookupTables.valkyriesTable;
	   	} else if (name.equals("Twinkle Twinkle Little Star")) {
	   		table = LookupTables.twinkleTable;
	   	} else if (name.equals("Aura Lee")) {
	   		table = LookupTables.auraLeeTable;
	   	}

        if (usesModernTable) {
        	tableLen = table.length;
        	ticksPerQuarterNote = table[0][2];
			tempo = table[1][2];
		} else {
			tableLen = table.length;
			ticksPerQuarterNote = table[0][2];
			tempo = table[1][2];
		}

	   	float seconds = 0f;
	   	int time = 0;
	   	
	   	for (int i = 2; i < tableLen; i++)
	   	{
	   		int action = 0, note = 0;
	   		if (usesModernTable) {
	   			time = table[i][0];
	   			seconds = (float)table[i][1] / 1000f;
	   			action = table[i][2];
	   			note = table[i][3];
	   		} else {
	   			time = table[i][0];
		   		action = table[i][1];
		   		note = table[i][2];
		   		// Ticks are converted to seconds. For example, tempo 500000, 480 ticks per quarter
		   		// and time 960 give 0.5 × 960 / 480 = 1.0 s.
		   		seconds = ((float)tempo / 1000000f) * (float)time / (float)ticksPerQuarterNote;
	   		}
	   		
	   		// Each new row sets the previous event's duration from the tick gap; the last event
	   		// gets none. For example, a 240-tick gap at 480 ticks per quarter and tempo 500000
	   		// gives 0.25 s.
	   		if (events.size() > 0) {
	   			HashMap event = (HashMap)events.get(events.size() - 1);
	   			event.put("duration", new Float((float)(time - ((Integer)event.get("time")).intValue()) / (float)ticksPerQuarterNote * (float)tempo / 1000000f));
	   		}
	   		HashMap event = new HashMap();
	   		event.put("time", new Integer(time));
	   		event.put("seconds", new Float(seconds));
	   		event.put("action", new Integer(action));
	   		// Transposition shifts notes only on this table path; file events keep their stored
	   		// note.
	   		event.put("note", new Integer(note + transposition));

	   		events.add(event);
	   	}
	}
	
	public final long getStartTime()
	{
	    return startTime;
	}

	public final void setStartTime(long startTime)
	{
	    this.startTime = startTime;
	}
	
	public final void markActive() {
		active = true;
	}
	
	public final Boolean isActive() {
		return active;
	}
	
	public final Boolean isDue() {
		// Once all events are consumed, nothing is due, which also keeps currentEvent from reading
		// past the end.
		if (currentIndex == events.size()) return false;
		float offset = getFallTime();
		// An event is due when the milliseconds since start reach its seconds × 1000 minus the
		// fall time. For example, an event at 3.0 s with a 2000 ms fall time is due at 1000 ms.
		return (System.currentTimeMillis() - startTime) >= (long)((((Float)currentEvent().get("seconds")).floatValue() * 1000f) - offset) ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}
	
	public final float getFallTime()
	{
	    // tempo / 1000 gives milliseconds per beat. For example, tempo 500000 is 500 ms per beat,
	    // so 4 prep beats give 2000 ms.
	    return ((float)tempo / 1000f) * prepBeats;
	}
	
	public final HashMap currentEvent()
	{
	    // This throws when currentIndex equals the event count, so call isDue first.
	    return (HashMap)events.get(currentIndex);
	}
	
	public final void advance()
	{
		currentIndex++;
		// past the last event the sequence stays at its end, so nothing is due again
		if (currentIndex == events.size()) {
			active = false;
		}
	}
}
