// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.emoticon;

/** The emoji tab of the emoticon board. */
public class EmojiTab implements IEmoticonTab {
}
