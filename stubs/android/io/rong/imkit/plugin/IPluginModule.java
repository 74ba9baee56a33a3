// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.plugin;

/** A function of the chat input's "+" panel (picture, ...). */
public interface IPluginModule {
}
