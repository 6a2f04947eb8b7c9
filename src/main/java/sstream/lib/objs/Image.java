package sstream.lib.objs;

public class Image {
	public enum ImageHints {

		/**
		 * Use this when the image already has overlay and can use the picture as it is without cropping.
		 */
	

		NO_OVERLAY_NO_CROP,
		NORMAL
	}
	
	
	private String location;
	
	/**
	 * Null until location is assigned.
	 */
	public String getLocation() {
		return location;
	}

}
