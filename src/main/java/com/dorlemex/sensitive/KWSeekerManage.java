package com.dorlemex.sensitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the keyword seekers by name; subclasses load the words and register their seekers here.
 */
public abstract class KWSeekerManage {

    /** seeker name -> seeker; filled from a worker thread, read from the UI thread */
    protected final Map<String, KWSeeker> seekers = new ConcurrentHashMap<>();
}
