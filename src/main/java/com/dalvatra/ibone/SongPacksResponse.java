/*
 * Simple XML mapping for a "song-packs" root element. It has a required "type" attribute and an
 * optional inline list of SongPack entries.
 */
package com.dalvatra.ibone;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="song-packs")
public class SongPacksResponse {

	@ElementList(name="song-packs", type=SongPack.class, inline=true, required=false)
	private List songPacks;
	
	@Attribute(name="type")
	private String type;
	
	/**
	 * The framework builds the object through this no-argument constructor before filling in its
	 * fields.
	 */
	public SongPacksResponse() {
		
	}
	
	public List getSongPacks() {
		return this.songPacks;
	}
	
}
