/*
 * Supplies one AlbumFragment per AlbumInfo entry and titles each page with the album name.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Fragment;
import android.app.FragmentManager;

import com.fenvidor.media.gifmaker.model.AlbumInfo;

import java.util.List;

public class AlbumPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter{

	  final GifAlbumActivity activity;
	  List<AlbumInfo>  albums;
	  public AlbumPagerAdapter(GifAlbumActivity activity,FragmentManager fm,List albums){
		super(fm);
		this.activity=activity;
		this.albums=albums;
	  }
	
	public CharSequence getPageTitle(int position){
		return albums.get(position).name;
	}

	public int getCount(){
		return albums.size();
	}

	 
public Fragment getItem(int position){
			// Creating a page also sets the activity's currentFolder, which the new fragment
			// receives. The pager builds neighbouring pages ahead of time, so the field ends up
			// holding the folder of the page created last, which may not be the visible one.
			activity.currentFolder=albums.get(position).folder;
		   
		AlbumFragment fragment = AlbumFragment.newInstance(activity.albumType,activity.currentFolder,activity.currentPath);
		// Storing each fragment by position is what lets AlbumPageChangeListener find a page's
		// fragment when that page is selected.
		activity.fragments.put(position, fragment);
	    return fragment;
	}

}
