package com.fenvidor.media.gifmaker.model;

/**
 * One album (a media-store bucket): its folder, name, bucket id and item count.
 */
public class AlbumInfo {

	/** Absolute path of the folder the bucket stands for. */
	public String path;
	public String name;
	/** The media-store bucket id; the album pages pass it on as their bucket. */
	public String folder;
	public int count;

	public AlbumInfo(String folderPath, String name, String bucketId, int count) {
		this.path = folderPath;
		this.name = name;
		this.folder = bucketId;
		this.count = count;
	}
}
