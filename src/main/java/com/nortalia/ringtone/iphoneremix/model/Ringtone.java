/*
 * Models a ringtone that is either online (url) or downloaded (local file path). Its setters chain
 * by returning this, and the constructor is private, so instances come from the static factories.
 * Equality and hashing rest on a lazily cached hash of url(), which falls back to the file path.
 * setFile with a non-empty path also clears the online flag.
 */
package com.nortalia.ringtone.iphoneremix.model;

import com.nortalia.ringtone.iphoneremix.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class Ringtone {
	public enum Status {
		PLAY, PAUSE, NORMAL;

		/**
		 * Matches a constant name regardless of case; anything else, including null, gives NORMAL.
		 * For example "Pause" gives PAUSE and "stop" gives NORMAL.
		 */
		public static Status getStatus(String value) {
			for (Status type : Status.values()) {
				if (type.toString().equalsIgnoreCase(value))
					return type;
			}
			return NORMAL;
		}
	}

	private String id;
	private String name = "";
	private String title = "";
	private String url = "";
	private String file ="";
	private int hash = 0;
	private Integer index = 0;
	private boolean isFavorite = false;
	private boolean online = true;
	private String status;
	private Status status_;
	
	private Ringtone() {
	}
	
	public boolean favorite() {
		return isFavorite;
	}
	
	public Ringtone favorite(boolean favorite) {
		this.isFavorite = favorite;
		return this;
	}

	public Status status() {
		return status_;
	}

	public Ringtone status(Status status) {
		this.status_ = status;
		return this;
	}

	public String url(){
		return getUrl();
	}

	public Ringtone url(String url) {
		this.url = url;
		return this;
	}

	public String name() {
		return name != null && !name.isEmpty() ? name: title;
	}

	public Ringtone name(String name) {
		this.name = name;
		return this;
	}

	public String id() {
		return id;
	}
	
	public Ringtone id(String id){
		this.id = id;
		return this;
	}
	
	public Integer getIndex() {
		return index;
	}

	public Ringtone setIndex(Integer index) {
		this.index = index;
		return this;
	}

	public Status getStatus() {
		if(status!= null && !status.isEmpty()){
			// A non-empty raw status string wins over any value set through status(Status).
			// newRingtone stores "stop", so getStatus overwrites status_ with NORMAL on every
			// call.
			this.status_ = Status.getStatus(status);
		}
		return status_;
	}
	
	@Override
	public Ringtone clone(){
		// setFile runs after isOnline, so a non-empty file forces online to false even when the
		// source was online. favorite, index and status are not copied.
		Ringtone s = Ringtone.newRingtone(id, name, url).isOnline(online).setFile(file);
		s.hash = this.getHash();
		return s;
	}
	
	public static Ringtone newRingTone(){
		return new Ringtone();
	}
	
	public static Ringtone newRingtone(String id, String name, String url) {
		Ringtone ringtone = Ringtone.newRingTone()
				.id(id)
				.url(url)
				.name(name);
		ringtone.online = true;
		ringtone.status = "stop";
		return ringtone;
	}
	
	/**
	 * @return the online
	 */
	public boolean isOnline() {
		return online;
	}

	/**
	 * @param online
	 *            the online to set
	 */
	public Ringtone isOnline(boolean online) {
		this.online = online;
		return this;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		// Copies the file path into url when url is empty, so later calls and equals see the file
		// path as the url.
		if (url == null || url.isEmpty()){
			url = file;
		}
		return url;
	}

	public String getFile(){
		return file;
	}

	public Ringtone setFile(String file) {
		this.file = file;
		if(file!=null && !file.isEmpty()){
			this.online = false;
		}
		return this;
	}

	/** @return true if this file exist, else false */
	public boolean checkDownloadFile() {
		// When the recorded path no longer exists on disk, the path is cleared and the ringtone is
		// marked offline before returning false.
		if (!Utils.isEmpty(file)) {
			if (new File(file).exists()) {
				return true;
			} else {
				file = "";
				isOnline(false);
			}
		}
		return false;
	}
	
	public boolean isRingtone(){
		return (url!=null&&!url.isEmpty())||(file!=null&&!file.isEmpty());
	}
	
	public int getHash(){
		// A value of 0 marks an uncomputed hash. Computing it goes through url(), which may also
		// fill url from file. Empty url and file hash to 0, so the hash is recomputed on every
		// call.
		if(hash == 0){
			hash = this.url().hashCode();
		}
		return hash;
	}
	
	@Override
	public String toString(){
		// Fills the hash first so the serialized JSON carries it.
		this.getHash();
		return new Gson().toJson(this, Ringtone.getType());
	}
	
	public static Type getType(){
		return new TypeToken<Ringtone>(){}.getType();
	}
	
	public static Type getListType(){
		return new TypeToken<List<Ringtone>>(){}.getType();
	}
	
	@Override
	public boolean equals(Object o) {
		if(super.equals(o)){
			return true;
		}
		
		if(o instanceof Ringtone){
			// Any one match on hash, id or raw url makes the objects equal. A null id or url
			// matches nothing.
			if(this.getHash() == ((Ringtone)o).getHash()){
				return true;
			}else if(this.id() != null && this.id().equals(((Ringtone)o).id())){
				return true;
			}else if (this.url != null && this.url.equals(((Ringtone)o).url)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Falls back to the identity hash when getHash is 0, e.g. when url and file are both
		// empty.
		return this.getHash()!=0?this.getHash():super.hashCode();
	}
}
