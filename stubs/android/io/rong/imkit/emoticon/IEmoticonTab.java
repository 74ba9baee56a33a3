// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.emoticon;

/** A tab of the chat input's emoticon board. */
public interface IEmoticonTab {
}
