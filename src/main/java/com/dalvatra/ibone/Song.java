/*
 * Holds one song's metadata and turns its accompaniment reference into a playable Uri. The
 * metadata is either read from a song XML element by the Simple XML framework or built in code by
 * one of two constructors. strict=false lets the XML carry elements that have no matching field
 * here. The fields without annotations are set only through the constructors or setAuid. One
 * constructor names the accompaniment as a file and the other as a resource id, and getSoundUri
 * prefers the file.
 */
package com.dalvatra.ibone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="song", strict=false)
public class Song implements Serializable
{
	/**
	 * Fixed version id for Java serialization; changing it stops previously serialized instances
	 * from being read.
	 */
	private static final long serialVersionUID = 1L;
	
	@Element(name="id")
	private String id;
	
	@Element(name="title")
	private String title;
	
	@Element(name="accompaniment")
	private String accompaniment;
	
	@Element(name="grade")
	private String grade;
	
	/**
	 * Fields from here without an annotation are not read from XML and keep their defaults unless
	 * a constructor or setter fills them.
	 */
	private float prepBeats;
	private int transposeSemitones;
	private int soundFileID;
	private String guid;
	private int transposition;
	
	@Element(name="playback-duration")
	private String playbackDuration;

	private int fileID;
	private String auid;
	private String filename;
	private String soundFilename;
	private String songId;
	private String formatVersion;
	private String name;
	
	public Song() { }
	
	/**
	 * File-based constructor: acc is a file name under the app's files directory, and soundFileID
	 * stays 0, so getSoundUri uses the file.
	 */
	public Song(String title, String file, int tran, String acc,
			String grade, float prep, String guid)
	{
		this.title = title;
		this.filename = file;
		this.transposition = tran;
		this.soundFilename = acc;
		this.prepBeats = prep;
		this.grade = grade;
		this.guid = guid;
	}
	
	/**
	 * Resource-based constructor: acc is a resource id, and with soundFilename left null
	 * getSoundUri builds an android.resource Uri from it.
	 */
	public Song(String title, int tran, int acc,
			String grade, float prep, String guid)
	{
		this.title = title;
		this.fileID = 0;
		this.transposition = tran;
		this.soundFileID = acc;
		this.prepBeats = prep;
		this.grade = grade;
		this.guid = guid;
	}
	
	public final void setAuid(String auidToSet) {
		this.auid = auidToSet;
	}
		
	/**
	 * Any view that renders a Song through toString shows its title.
	 */
	@Override
	public String toString() { return title; }
	
	/**
	 * A non-empty soundFilename takes priority and resolves inside the app's private files
	 * directory. Otherwise soundFileID becomes an android.resource URI built from its package,
	 * type and entry names. Returns null only when the name is empty and the id is 0 or negative.
	 */
	public final Uri getSoundUri(Context context) {
		
		Uri uriToPlay = null;

		// An empty file name counts as absent, so the resource id is tried next.
		if(soundFilename != null && soundFilename.length() != 0) {
			String path = context.getFilesDir().toString();
			uriToPlay = Uri.fromFile( new File(path, soundFilename) );
		} else if(soundFileID > 0) {
			Resources resources = context.getResources();			
			uriToPlay = Uri.parse(
					ContentResolver.SCHEME_ANDROID_RESOURCE 
					+ "://" + resources.getResourcePackageName(this.soundFileID) 
					+ '/' + resources.getResourceTypeName(this.soundFileID) + '/' + resources.getResourceEntryName(this.soundFileID) );
		}
		
		return uriToPlay;
	}
	
	public final float getPrepBeats() {
		return prepBeats;
	}
	
	public final String getId() {
		return id;
	}
	
	public final int getTransposition() {
		return transposition;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getFilename() {
		return filename;
	}
	
	public final String getGrade() {
		return grade;
	}
	
	public final String getAccompaniment() {
		return accompaniment;
	}

}
