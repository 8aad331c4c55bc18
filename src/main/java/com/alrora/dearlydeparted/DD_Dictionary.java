package com.alrora.dearlydeparted;

import java.util.HashMap;
import java.util.Map;

/**
 * Static, so entries last for the whole process. Keys are the publishDate strings that
 * DD_API.saveDeath writes.
 */
public class DD_Dictionary {
    /**
     * Used as a storage container for deaths, so we don't have to requery.
     */
    static Map<String, DD_Death> deathMap = new HashMap<String, DD_Death>();
}
