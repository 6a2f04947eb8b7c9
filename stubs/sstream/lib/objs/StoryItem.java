// Stand-in for the social-stream cover library's StoryItem (served by no registry): one story of the stream, which
// the cover lock manager lists.
package sstream.lib.objs;

public class StoryItem {
}
