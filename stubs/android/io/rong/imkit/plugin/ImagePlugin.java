// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.plugin;

/** The "send a picture" function of the chat input panel. */
public class ImagePlugin implements IPluginModule {
}
