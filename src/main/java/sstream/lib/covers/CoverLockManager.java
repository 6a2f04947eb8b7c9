/*
 * Sets up a singleton with a private constructor, holding a shared empty StoryItem list and a
 * static stream-compatibility flag that starts false.
 */
package sstream.lib.covers;

import java.util.ArrayList;
import java.util.List;

import sstream.lib.objs.StoryItem;

public class CoverLockManager  {
	
	
	private static final List<StoryItem> EMPTY_STORY_LIST = new ArrayList<StoryItem>();
	private static final CoverLockManager INSTANCE = new CoverLockManager();
	private static boolean mIsStreamCompatible = false;
	private CoverLockManager() {	}
  

}
